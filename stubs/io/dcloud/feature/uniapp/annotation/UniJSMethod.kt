// Stands in for the uni-app runtime: marks a module method that a page script may call.
package io.dcloud.feature.uniapp.annotation

annotation class UniJSMethod(val uiThread: Boolean)
