/*
 * Calls the keepalive module's page-script functions on Robolectric and reads back the wake lock
 * and the activities they start. addKeepaliveByJs must hold a wake lock and ask for the
 * battery-optimisation exemption only while the app lacks it. jumpBgCtrlByJs must pick a per-brand
 * auto-start screen, and showActivityTo must open a named component in a new task.
 */
package uts.sdk.modules.fdmKeepalive

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class IndexTest {
	private val app = RuntimeEnvironment.getApplication()

	@Before
	fun setAppContextAsTheHostDoes() {
		// Runs before each test, so each one starts with the application context set as the host
		// sets it.
		UTSAndroid.setAppContext(app)
	}

	/**
	 * Pops one unread started activity, or gives null when none is left.
	 */
	private fun started() = shadowOf(app).nextStartedActivity

	@Test
	fun addKeepaliveHoldsAWakeLockAndAsksForTheExemptionUntilExempt() {
		addKeepaliveByJs()

		val wakeLock = ShadowPowerManager.getLatestWakeLock()
		assertTrue(wakeLock.isHeld)
		val request = started()
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
		assertEquals("package:" + app.packageName, request.dataString)

		shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
			.setIgnoringBatteryOptimizations(app.packageName, true)
		// With the exemption granted, the second call must start no further request.
		addKeepaliveByJs()
		assertNull(started())
	}

	@Test
	fun jumpBgCtrlOpensEachBrandsAutoStartScreenAndNoneForHuaweiOrOthers() {
		val screens = mapOf(
			"xiaomi" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartDetailManagementActivity"),
			"vivo" to ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"),
			"samsung" to ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"),
			"oneplus" to ComponentName("com.oplus.battery", "com.oplus.startupapp.view.StartupAppListActivity"))
		for ((brand, screen) in screens) {
			jumpBgCtrlByJs(brand)
			val intent = started()
			assertEquals(screen, intent.component)
			// Only xiaomi and vivo carry the app's package name as the packagename extra.
			assertEquals(if (brand == "xiaomi" || brand == "vivo") app.packageName else null, intent.getStringExtra("packagename"))
		}
		// Each loop pass popped its one intent, so a null here shows that huawei and an unknown
		// brand started nothing.
		jumpBgCtrlByJs("huawei")
		jumpBgCtrlByJs("nokia")
		assertNull(started())
	}

	@Test
	fun showActivityToOpensTheNamedActivityInANewTask() {
		showActivityTo("com.example.other", "com.example.other.MainActivity")

		val intent = started()
		assertEquals(ComponentName("com.example.other", "com.example.other.MainActivity"), intent.component)
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
	}
}
