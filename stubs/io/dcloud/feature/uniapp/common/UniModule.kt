// Stands in for the uni-app runtime: the base class of a native module.
package io.dcloud.feature.uniapp.common

import io.dcloud.feature.uniapp.UniSDKInstance

open class UniModule {
	// Set by the runtime when it creates the module.
	@JvmField
	var mUniSDKInstance: UniSDKInstance? = null
}
