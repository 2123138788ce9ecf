/*
 * Drives FloatWindowModule's overlay on Robolectric's phone through show, hide and touch events,
 * then checks the window's size, colours, texts, position and started activities. Each test gets a
 * fresh module from joinHost and counts the Activity's windows first, so overlay() can drop them
 * and demand exactly one overlay. The saved drag position outlasts the module in a static field,
 * so the @After step clears it along with the overlay.
 */
package com.gg.floatwindow

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.gg.joinHost
import com.gg.windows
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FloatWindowModuleTest {
	private val app = RuntimeEnvironment.getApplication()
	private val launcher = ComponentName(app, Activity::class.java)
	private val module = joinHost()
	/**
	 * Taken before any show, so every window beyond this count is the overlay.
	 */
	private val activityWindows = windows().size

	@After
	fun leaveNoOverlayOrPosition() {
		module.hide()
		// setBoolean on null works only for a static field; without this reset, a drag in one test
		// would move where the next test's button opens.
		FloatWindowModule::class.java.getDeclaredField("hasSavedPosition").apply { isAccessible = true }.setBoolean(null, false)
	}

	/**
	 * single() fails the test when there is no overlay or more than one.
	 */
	private fun overlay() = windows().drop(activityWindows).single() as LinearLayout

	private fun position() = (overlay().layoutParams as WindowManager.LayoutParams).let { listOf(it.x, it.y) }

	private fun text(index: Int) = overlay().getChildAt(index) as TextView

	private fun event(action: Int, x: Float, y: Float) = overlay().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

	/**
	 * Down at (100, 100), one move by (dx, dy), then up at the same spot; touch(0f, 0f) is a plain
	 * tap.
	 */
	private fun touch(dx: Float, dy: Float) {
		event(MotionEvent.ACTION_DOWN, 100f, 100f)
		event(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy)
		event(MotionEvent.ACTION_UP, 100 + dx, 100 + dy)
	}

	@Test
	fun showAddsOneRoundButtonFromTheOptions() {
		module.show(JSONObject.parseObject("""{"size":200,"text":"Hi","bgColor":"#112233","textColor":"#445566","brandText":"Brand"}"""))

		assertEquals(200, overlay().layoutParams.width)
		assertEquals(Color.parseColor("#112233"), (overlay().background as GradientDrawable).color!!.defaultColor)
		assertEquals("Hi", text(0).text.toString())
		assertEquals(Color.parseColor("#445566"), text(0).currentTextColor)
		assertEquals("Brand", text(1).text.toString())
		assertEquals(52, text(1).layoutParams.height)
	}

	@Test
	fun emptyOptionsAndBadColoursGiveTheDefaults() {
		module.show(JSONObject())
		assertEquals(170, overlay().layoutParams.width)
		// Defaults: 170 px wide, at x 0 and y 500.
		assertEquals(listOf(0, 500), position())
		assertEquals("返回\n接单", text(0).text.toString())
		assertEquals("GG平台", text(1).text.toString())
		module.hide()

		module.show(JSONObject.parseObject("""{"bgColor":"","textColor":"nope"}"""))
		assertEquals(Color.parseColor("#E94868"), (overlay().background as GradientDrawable).color!!.defaultColor)
		assertEquals(Color.WHITE, text(0).currentTextColor)
	}

	@Test
	fun blankBrandTextGivesNoBrandStrip() {
		module.show(JSONObject.parseObject("""{"brandText":" "}"""))
		assertEquals(1, overlay().childCount)
	}

	@Test
	fun showAddsNothingWithoutPermissionOrWhileShown() {
		ShadowSettings.setCanDrawOverlays(false)
		module.show(JSONObject())
		assertEquals(activityWindows, windows().size)

		ShadowSettings.setCanDrawOverlays(true)
		module.show(JSONObject())
		// The second show is ignored while the first overlay is up, so the width stays 170 rather
		// than 300.
		module.show(JSONObject.parseObject("""{"size":300}"""))
		assertEquals(170, overlay().layoutParams.width)
	}

	@Test
	fun tapStartsTheAppsLaunchIntent() {
		module.show(JSONObject())
		touch(0f, 0f)

		val started = shadowOf(app).nextStartedActivity
		assertEquals(launcher, started.component)
		val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
		assertEquals(flags, started.flags and flags)
	}

	@Test
	fun dragPastTenPixelsMovesTheButtonAndTheNextShowOpensThere() {
		module.show(JSONObject())
		// A move of exactly 10 px on each axis is not past the threshold, so the button stays at
		// (0, 500) and the touch counts as a tap.
		touch(10f, -10f)
		assertEquals(listOf(0, 500), position())
		assertEquals(launcher, shadowOf(app).nextStartedActivity.component)

		// A move of (50, 30) drags the button from (0, 500) to (50, 530) and starts nothing.
		touch(50f, 30f)
		assertEquals(listOf(50, 530), position())
		assertNull(shadowOf(app).nextStartedActivity)
		module.hide()
		module.show(JSONObject())
		assertEquals(listOf(50, 530), position())
	}

	@Test
	fun hideRemovesTheOverlayAndTheNextShowBuildsANewOne() {
		module.show(JSONObject())
		val first = overlay()
		module.hide()
		assertEquals(activityWindows, windows().size)

		module.show(JSONObject())
		assertNotSame(first, overlay())
	}
}
