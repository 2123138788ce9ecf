// Stands in for the uni-app runtime: the page instance that the runtime hands each module.
package io.dcloud.feature.uniapp

import android.content.Context

class UniSDKInstance(private val context: Context) {
	fun getContext(): Context = context
}
