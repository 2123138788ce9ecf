/*
 * Helps the app keep running in the background on Android. addKeepalive takes a wake lock through
 * WakeLockHelper. If the app is not yet exempt from battery optimization, it also opens the system
 * screen that asks the user for that exemption. jumpBgCtrl opens a brand-specific autostart or
 * background settings screen. Every launch uses the context from UTSAndroid.getAppContext() with
 * FLAG_ACTIVITY_NEW_TASK, which is needed when starting an activity from a non-Activity context.
 * The ByJs functions only forward their calls.
 */
package uts.sdk.modules.fdmKeepalive

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

/**
 * Starts an explicit activity by package and class name. It throws if the context is null or the
 * component cannot be resolved, which is why the samsung branch wraps it in try.
 */
fun showActivityTo(packageName: String, activityName: String) {

	val context = UTSAndroid.getAppContext()!!

	val intent = Intent()
	intent.setComponent(ComponentName(packageName, activityName))
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
	context.startActivity(intent)
}

//添加保活请求
fun addKeepalive() {
	val context = UTSAndroid.getAppContext()!!
	val packageName = context.getPackageName()
	val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

	// 使用辅助类获取WakeLock
	WakeLockHelper(context).acquireWakeLock()

	console.log(powerManager.isInteractive())
	// Prompts only when the app is not already exempt, so repeat calls after the user grants the
	// exemption open nothing.
	if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
		val data = Uri.parse("package:" + packageName)
		val intent = Intent(
			Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
			data
		)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		context.startActivity(intent)
	}
}

//跳转系统电池后台控制
fun jumpBgCtrl(deviceBrand:String) {

	val context = UTSAndroid.getAppContext()!!
	val packageName = context.getPackageName()
	var intent:Intent;

	console.log(deviceBrand);
	// Matching is exact and case-sensitive. Any other brand, and "huawei", does nothing.
	when (deviceBrand) {

		// 华为不跳转
		"huawei" -> {}
		// 小米跳转
		"xiaomi" -> try{
			intent = Intent()
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartDetailManagementActivity");
			intent.putExtra("packagename", packageName);
			context.startActivity(intent);
		}catch(err:Throwable){
			console.log(err);
		}

		// 三星跳转
		"samsung" -> try{
			showActivityTo("com.samsung.android.sm_cn","com.samsung.android.sm.ui.ram.AutoRunActivity");
		}catch(err:Throwable){
			console.log(err);
		}

		// vivo跳转
		"vivo" -> try{
			intent = Intent()
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
			intent.putExtra("packagename", packageName);
			context.startActivity(intent);
		}catch(err:Throwable){
			console.log(err);
		}

		// oneplus跳转
		"oneplus" -> {
			// This branch has no try/catch, so a missing activity propagates to the caller.
			intent = Intent()
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.oplus.battery", "com.oplus.startupapp.view.StartupAppListActivity");
			context.startActivity(intent);
		}
	}
}

//js调用添加保活
fun addKeepaliveByJs(){
	addKeepalive();		
}

//js调用后台控制
fun jumpBgCtrlByJs(deviceBrand:String){
	jumpBgCtrl(deviceBrand)
}
