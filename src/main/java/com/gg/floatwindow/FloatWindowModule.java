/*
 * Shows a draggable circular overlay button above other apps, and tapping it brings the host app's
 * launch activity to the front. show builds the view from optional JSON settings and adds it
 * through the WindowManager, and hide removes it. The view, window manager, layout params and last
 * position are static, so they are shared across module instances. show returns early while a
 * button exists, so at most one is shown, and a re-shown button reappears where it was last
 * dragged.
 */
package com.gg.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class FloatWindowModule extends UniModule {
private static View floatView;
private static WindowManager windowManager;
private static WindowManager.LayoutParams layoutParams;
/**
 * lastX and lastY hold the last dragged position, which is used only after hasSavedPosition is set
 * by a drag.
 */
private static int lastX = 0;
private static int lastY = 500;
private static boolean hasSavedPosition = false;

/**
 * Returns the default color when the string is null, blank or fails to parse, so defaultColor must
 * itself be a valid color string.
 */
private int safeParseColor(String colorStr, String defaultColor) {
try {
if (colorStr != null && colorStr.trim().length() > 0) {
return Color.parseColor(colorStr);
}
} catch (Exception e) {
e.printStackTrace();
}
return Color.parseColor(defaultColor);
}

/**
 * Falls back to the default when data is null, the key is absent or the value cannot be converted.
 */
private int safeParseInt(JSONObject data, String key, int defaultValue) {
if (data != null && data.containsKey(key)) {
try { return data.getIntValue(key); } catch (Exception e) { e.printStackTrace(); }
}
return defaultValue;
}

private float safeParseFloat(JSONObject data, String key, float defaultValue) {
if (data != null && data.containsKey(key)) {
try { return data.getFloatValue(key); } catch (Exception e) { e.printStackTrace(); }
}
return defaultValue;
}

@UniJSMethod(uiThread = true)
public void show(JSONObject data) {
if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) return;
final Activity activity = (Activity) mUniSDKInstance.getContext();
final Context context = activity.getApplicationContext();
// Does nothing without overlay permission or while a button is already shown.
if (!Settings.canDrawOverlays(activity) || floatView != null) return;

final int buttonSize = safeParseInt(data, "size", 170);
final float mainTextSize = safeParseFloat(data, "mainTextSize", 14);
final float brandTextSize = safeParseFloat(data, "brandTextSize", 10);
final String mainText = (data != null && data.containsKey("text")) ? data.getString("text") : "返回\n接单";
final int btnBg = safeParseColor(data != null ? data.getString("bgColor") : null, "#E94868");
final int mainTextColor = safeParseColor(data != null ? data.getString("textColor") : null, "#FFFFFF");
final String brandText = (data != null && data.containsKey("brandText")) ? data.getString("brandText") : "GG平台";
final int brandBg = safeParseColor(data != null ? data.getString("brandBgColor") : null, "#D83A5A");
final int brandColor = safeParseColor(data != null ? data.getString("brandTextColor") : null, "#F0F0F0");

windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
layoutParams = new WindowManager.LayoutParams();
layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
layoutParams.format = PixelFormat.RGBA_8888;
// NOT_FOCUSABLE keeps key input with the window underneath, and NOT_TOUCH_MODAL passes touches
// outside the button to windows behind it.
layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
layoutParams.width = buttonSize;
layoutParams.height = buttonSize;
// With LEFT|TOP gravity, x and y are pixel offsets from the screen's top-left corner.
layoutParams.x = hasSavedPosition ? lastX : 0;
layoutParams.y = hasSavedPosition ? lastY : 500;

LinearLayout container = new LinearLayout(context);
container.setOrientation(LinearLayout.VERTICAL);

GradientDrawable round = new GradientDrawable();
round.setColor(btnBg);
container.setBackground(round);

container.setElevation(10);
// Clip the button to a circle
container.setOutlineProvider(new ViewOutlineProvider() {
@Override
public void getOutline(View view, Outline outline) {
outline.setOval(0, 0, view.getWidth(), view.getHeight());
}
});
// Clipping to the oval outline also trims the square brand strip to the circle's edge.
container.setClipToOutline(true);

TextView mainView = new TextView(context);
mainView.setText(mainText);
mainView.setTextColor(mainTextColor);
mainView.setGravity(Gravity.CENTER);
mainView.setTextSize(mainTextSize);
// A height of 0 with weight 1 makes the main text take whatever height the brand strip leaves.
LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
container.addView(mainView, mainParams);

// A null or blank brandText omits the strip, and the main text then fills the whole circle.
if (brandText != null && brandText.trim().length() > 0) {
TextView brandView = new TextView(context);
brandView.setText(brandText);
brandView.setTextColor(brandColor);
brandView.setBackgroundColor(brandBg);
brandView.setGravity(Gravity.CENTER);
brandView.setTextSize(brandTextSize);

// The strip height is a fixed fraction of the button size; for the default 170 this gives 45 px,
// leaving 125 for the main text.
int brandHeight = (int)(buttonSize * 0.2647059f);
LinearLayout.LayoutParams brandParams = new LinearLayout.LayoutParams(
LinearLayout.LayoutParams.MATCH_PARENT, brandHeight);
container.addView(brandView, brandParams);
}

floatView = container;

container.setOnTouchListener(new View.OnTouchListener() {
private int initialX, initialY;
private float initialTouchX, initialTouchY;
private boolean isDrag = false;

@Override
public boolean onTouch(View v, MotionEvent event) {
switch (event.getAction()) {
case MotionEvent.ACTION_DOWN:
// Offsets are measured from this starting window position and raw screen point, not from the
// previous event.
initialX = layoutParams.x;
initialY = layoutParams.y;
initialTouchX = event.getRawX();
initialTouchY = event.getRawY();
isDrag = false;
return true;
case MotionEvent.ACTION_MOVE:
int dx = (int)(event.getRawX() - initialTouchX);
int dy = (int)(event.getRawY() - initialTouchY);
// Only movement beyond 10 px on either axis counts as a drag; for example, a 6 px right and 4 px
// down wobble leaves the button still, and release then counts as a tap.
if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
isDrag = true;
layoutParams.x = initialX + dx;
layoutParams.y = initialY + dy;
windowManager.updateViewLayout(floatView, layoutParams);
// The position is saved so that a later show after hide reopens the button here.
lastX = layoutParams.x;
lastY = layoutParams.y;
hasSavedPosition = true;
}
return true;
case MotionEvent.ACTION_UP:
if (!isDrag) {
// A release with no drag launches the app; NEW_TASK is needed because the start comes from the
// application context.
Intent launchIntent = context.getPackageManager()
.getLaunchIntentForPackage(context.getPackageName());
if (launchIntent != null) {
launchIntent.addFlags(
Intent.FLAG_ACTIVITY_NEW_TASK |
Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
);
context.startActivity(launchIntent);
}
}
return true;
}
// Actions other than down, move and up, such as cancel, are not consumed.
return false;
}
});

try {
// floatView is already assigned, so if this add fails, later show calls return early until hide
// clears it.
windowManager.addView(floatView, layoutParams);
} catch (Exception e) {
e.printStackTrace();
}
}

@UniJSMethod(uiThread = true)
public void hide() {
if (windowManager != null && floatView != null) {
try {
windowManager.removeView(floatView);
} catch (Exception e) {
e.printStackTrace();
} finally {
// The reference is cleared even if removal throws, so show can build a new button.
floatView = null;
}
}
}
}
