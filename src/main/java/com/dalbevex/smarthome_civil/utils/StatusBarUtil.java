/*
 * Sets the status-bar look of an Activity's window, with each method choosing by API level:
 * transparencyBar makes the bar see-through and lays content under it, setStatusBarColor paints it
 * from a colour resource, and StatusBarLightMode switches its icons to dark. Below the API level a
 * method checks for, it does nothing, so callers need no version checks of their own.
 */
package com.dalbevex.smarthome_civil.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {

	/**
	 * 透明状态栏，内容延伸到状态栏下面
	 */
	public static void transparencyBar(Activity activity) {
		Window window = activity.getWindow();
		// From Lollipop the translucent flag is cleared, because it would otherwise win over
		// setStatusBarColor; the layout flags let content draw under the bar, and
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the window paint the bar in the
		// transparent colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat the translucent status flag is the only way to get content under the bar;
			// below KitKat the window is left unchanged.
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 设置状态栏颜色
	 * @param colorId 颜色资源id
	 */
	public static void setStatusBarColor(Activity activity, int colorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// The colour is resolved from the resource id here, so callers pass an id such as
			// R.color.x and not a colour value.
			window.setStatusBarColor(activity.getResources().getColor(colorId));
		}
	}

	/**
	 * 状态栏文字和图标改为深色（用于浅色状态栏）
	 */
	public static void StatusBarLightMode(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			// The flag is ORed into the current visibility so the layout flags set by
			// transparencyBar stay in effect.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
