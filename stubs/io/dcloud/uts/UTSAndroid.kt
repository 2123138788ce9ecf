// Stands in for the uni-app runtime: the application context that the host sets at start.
package io.dcloud.uts

import android.content.Context

object UTSAndroid {
	private var appContext: Context? = null

	fun setAppContext(context: Context?) {
		appContext = context
	}

	fun getAppContext(): Context? = appContext
}
