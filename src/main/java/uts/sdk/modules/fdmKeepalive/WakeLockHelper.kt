/*
 * Takes a partial wake lock on the first acquireWakeLock call and stores it in a companion field
 * that every instance shares.
 */
package uts.sdk.modules.fdmKeepalive

import android.content.Context
import android.os.PowerManager

//持有CPU唤醒锁,熄屏后应用继续运行
class WakeLockHelper(private val context: Context) {

	companion object {
		// 静态引用,锁不会随辅助类被回收而释放
		private var wakeLock: PowerManager.WakeLock? = null
	}

	fun acquireWakeLock() {
		// Later calls find the stored lock and return.
		if (wakeLock == null) {
			val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fdmKeepalive:wakeLock")
			wakeLock!!.acquire()
		}
	}
}
