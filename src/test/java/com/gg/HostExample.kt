package com.gg

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.gg.floatwindow.FloatWindowModule
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import uts.sdk.modules.fdmKeepalive.addKeepaliveByJs
import uts.sdk.modules.fdmKeepalive.jumpBgCtrlByJs

// The host's part, as the uni-app runtime does it: a launcher Activity, the overlay allowed,
// UTSAndroid's application context set, and a FloatWindowModule whose instance holds the Activity.
fun joinHost(): FloatWindowModule {
	val app = RuntimeEnvironment.getApplication()
	val launcher = ComponentName(app, Activity::class.java)
	shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
	shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
		IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
	ShadowSettings.setCanDrawOverlays(true)
	UTSAndroid.setAppContext(app)
	return FloatWindowModule().apply { mUniSDKInstance = UniSDKInstance(Robolectric.buildActivity(Activity::class.java).setup().get()) }
}

// Every window on the phone, the Activity's and the overlay's.
fun windows(): List<View> =
	Shadow.extract<ShadowWindowManagerImpl>(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).views

// The start: the host's part on Robolectric's phone, then a page script's calls (README.md).
@RunWith(RobolectricTestRunner::class)
class HostExample {
	@Test
	fun run() {
		val module = joinHost()
		module.show(JSON.parseObject(System.getProperty("options", "{}")))
		val overlay = windows().last() as ViewGroup
		val params = overlay.layoutParams as WindowManager.LayoutParams
		println("overlay: ${params.width}x${params.height} px at (${params.x}, ${params.y})")
		for (i in 0 until overlay.childCount) println("text: " + (overlay.getChildAt(i) as TextView).text.toString().replace("\n", "\\n"))
		module.hide()
		addKeepaliveByJs()
		jumpBgCtrlByJs(System.getProperty("brand", ""))
		// Robolectric hands the started activities back newest first.
		for (intent in generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList().reversed()) {
			println("started: " + (intent.component?.flattenToShortString() ?: "${intent.action} ${intent.data}"))
		}
	}
}
