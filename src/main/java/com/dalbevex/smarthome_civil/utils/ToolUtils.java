/*
 * Gathers app-wide static helpers: toasts, one shared loading dialog, input checks, request
 * timestamps, date ranges and small conversions. Two pieces of state live in static fields and are
 * shared by every caller: the single ProgressDialog, which showProgressDialog and
 * dismissProgressDialog hand over between them, and the last click and last timestamp values that
 * isFastClick and getTimesTamp compare against. The date helpers all build a Calendar for the
 * current moment and then snap it to a day start or day end with setDayStart or setDayEnd.
 */
package com.dalbevex.smarthome_civil.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevex.smarthome_civil.bean.SensorChartInfo;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 工具类
 */
public class ToolUtils {
	// 两次点击的最小间隔（毫秒）
	private static final int MIN_CLICK_DELAY_TIME = 500;
	// 上次有效点击的时间，进入新页面时由MyApplication清零
	static long lastClickTime;
	// 上次生成的时间戳
	private static long lastTimesTamp;
	// 全局唯一的加载框
	private static ProgressDialog mProgressDialog;

	/**
	 * 短时间提示
	 */
	public static void showTost(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 带图标的提示，duration为毫秒，超过2秒按长提示显示
	 */
	public static void showToast(Context context, String msg, int duration, int drawable) {
		// Any duration over 2000 ms maps to LENGTH_LONG and everything else to LENGTH_SHORT, so
		// 3000 gives a long toast and 2000 a short one.
		Toast toast = Toast.makeText(context, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// 16 dp in pixels, e.g. 48 px at density 3; half of it is used for the corner radius and
		// for the gap above the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(padding / 2f);
		layout.setBackground(background);
		ImageView icon = new ImageView(context);
		icon.setImageResource(drawable);
		layout.addView(icon);
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setPadding(0, padding / 2, 0, 0);
		layout.addView(text);
		// The custom vertical layout of icon over text replaces the toast's default view.
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示加载框，已有加载框时先关闭
	 */
	public static void showProgressDialog(Context context) {
		// Closing any earlier dialog first keeps at most one in mProgressDialog, so a later
		// dismiss always reaches the one on screen.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("加载中...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * 关闭加载框，没有时不做任何事
	 */
	public static void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Cleared even when it was not showing, so a second dismiss call does nothing.
			mProgressDialog = null;
		}
	}

	/**
	 * 请求标识：当前毫秒时间戳，同一毫秒内的后一次请求顺延1毫秒，保证每次都不同
	 */
	public static synchronized String getTimesTamp() {
		long time = System.currentTimeMillis();
		// Keeps results strictly rising even within one millisecond or when the clock steps back:
		// two calls at 1000 ms give "1000" and then "1001". The method is synchronized because the
		// read and write of lastTimesTamp must not interleave.
		if (time <= lastTimesTamp) {
			time = lastTimesTamp + 1;
		}
		lastTimesTamp = time;
		return String.valueOf(time);
	}

	/**
	 * 去掉特殊字符，只保留文字（含汉字）和数字
	 */
	public static String format(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Letters of any script and digits are kept, so "a-b 1" becomes "ab1" and an empty
			// string stays empty.
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 是否含有特殊字符
	 */
	public static boolean isConSpeCharacters(String str) {
		// Any character that format drops makes the strings differ; an empty string therefore has
		// no special characters.
		return !format(str).equals(str);
	}

	/**
	 * 是否全为汉字
	 */
	public static boolean checkNameChese(String name) {
		return name.matches("[\\u4e00-\\u9fa5]+");
	}

	/**
	 * 是否为手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// The whole string must match: 11 digits, starting with 1 and a second digit from 3 to 9.
		return mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 是否为重复点击：距上次有效点击不到500毫秒时返回true
	 */
	public static boolean isFastClick() {
		long curClickTime = SystemClock.elapsedRealtime();
		// A zero lastClickTime lets the first click through. A rejected click does not move
		// lastClickTime: with clicks at 1000, 1300 and 1600 ms, the second is rejected and the
		// third accepted, because 600 ms have passed since 1000.
		if (lastClickTime != 0 && curClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
			return true;
		}
		lastClickTime = curClickTime;
		return false;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network yields null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 按名称取drawable资源id，没有时为0
	 */
	public static int getDrawableByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 数字补足3位，如 5 → "005"
	 */
	public static String getNumber(int number) {
		// Numbers with more digits are not cut, so 1234 stays "1234"; Locale.US keeps the digits
		// ASCII.
		return String.format(Locale.US, "%03d", number);
	}

	/**
	 * 字符串转十六进制字符串（UTF-8字节，大写，无分隔），如 "12" → "3132"
	 */
	public static String str2HexStr(String str) {
		char[] chars = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder();
		for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
			// Masking with 0xf0 after the byte widens to int drops the sign bits, so a negative
			// byte still picks a nibble between 0 and 15: byte 0xE4 gives 'E' and then '4'.
			sb.append(chars[(b & 0xf0) >> 4]);
			sb.append(chars[b & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package yields an empty name, and getVersionCode yields 0 in the same
			// case.
			return "";
		}
	}

	/**
	 * 版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 今天的开始时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getStartTime() {
		Calendar cal = Calendar.getInstance();
		setDayStart(cal);
		return dateToString(cal.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 今天的结束时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getEndTime() {
		Calendar cal = Calendar.getInstance();
		setDayEnd(cal);
		return dateToString(cal.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 本周一的开始时间；toString() 为 "yyyy-MM-dd HH:mm:ss.f"，调用方取空格前的日期
	 */
	public static Timestamp getBeginDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		// Calendar numbers Sunday 1 and Monday 2, so a Wednesday (4) moves back 4-2=2 days, Monday
		// stays put and Sunday moves back 6 to the Monday before it.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// 周日算作一周的最后一天
		cal.add(Calendar.DAY_OF_MONTH, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
		setDayStart(cal);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * 本周日的结束时间
	 */
	public static Timestamp getEndDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		// The end of the week is built from the start of the week, 6 days later, so both land in
		// the same Monday-to-Sunday week.
		cal.setTime(getBeginDayOfWeek());
		cal.add(Calendar.DAY_OF_MONTH, 6);
		setDayEnd(cal);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * 本月第一天的开始时间
	 */
	public static Timestamp getBeginDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		setDayStart(cal);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * 本月最后一天的结束时间
	 */
	public static Timestamp getEndDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		// getActualMaximum follows the current month and year, e.g. 29 for February of a leap
		// year, and getEndDayOfYear gets 365 or 366 the same way.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		setDayEnd(cal);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * 今年第一天的开始时间
	 */
	public static Timestamp getBeginDayOfYear() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, 1);
		setDayStart(cal);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * 今年最后一天的结束时间
	 */
	public static Timestamp getEndDayOfYear() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
		setDayEnd(cal);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * Resets the time of day to 00:00:00.000; the date fields are left as they are.
	 */
	private static void setDayStart(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Sets the last millisecond of the day, 23:59:59.999, so a range from setDayStart to here
	 * covers the whole day.
	 */
	private static void setDayEnd(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
	}

	/**
	 * 按格式把日期转为字符串
	 */
	public static String dateToString(Date date, String format) {
		// A new formatter is built on each call, in the device's default locale.
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/**
	 * 去掉bizTime重复的图表数据（保留第一条），直接修改传入的list并返回它
	 */
	public static List<SensorChartInfo.SensorChartBean> removeDuplicateTimes(List<SensorChartInfo.SensorChartBean> list) {
		Set<String> times = new HashSet<String>();
		Iterator<SensorChartInfo.SensorChartBean> it = list.iterator();
		while (it.hasNext()) {
			// HashSet.add returns false for a bizTime already seen, and that element is removed
			// through the iterator so the loop can go on; a null bizTime also counts as a value,
			// so only the first null is kept. The list passed in must support removal.
			if (!times.add(it.next().getBizTime())) {
				it.remove();
			}
		}
		return list;
	}

	/**
	 * 全屏显示（隐藏状态栏），在setContentView之前调用
	 */
	public static void setFullScreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
