package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.StandInTestBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the room, device, channel and gateway jobs share: user 1 (13800000001) logged in through the login
 * screen against the stand-in's home (stubs/standin/cloud-data.json), and a user's taps, slides and screen
 * changes.
 */
public abstract class HomeJobsBase extends StandInTestBase {

	/** Logs in on the login screen and opens the main screen it leads to */
	protected static MainActivity logIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.acount_et, "13800000001");
		type(login, R.id.password_et, "123456");
		login.findViewById(R.id.land_bt).performClick();
		waitStarted(login);
		return next(login, MainActivity.class).get();
	}

	/** The Mine tab's entry id, opening screen */
	protected static <T extends Activity> ActivityController<T> fromMine(MainActivity main, int id, Class<T> screen) {
		main.findViewById(R.id.mine_ll).performClick();
		idle();
		main.findViewById(id).performClick();
		return next(main, screen);
	}

	/** Mine tab → 区域管理 */
	protected static ActivityController<MineRoomActivity> myRooms() throws Exception {
		ActivityController<MineRoomActivity> rooms = fromMine(logIn(), R.id.device_tv, MineRoomActivity.class);
		roomGrid(rooms.get());
		return rooms;
	}

	protected static RecyclerView roomGrid(Activity rooms) throws Exception {
		return rows(rooms.getWindow().getDecorView(), R.id.recyclerview);
	}

	/** 区域管理 → a room's devices */
	protected static ActivityController<MineDeviceActivity> myDevices(String room) throws Exception {
		ActivityController<MineRoomActivity> rooms = myRooms();
		row(roomGrid(rooms.get()), room).performClick();
		ActivityController<MineDeviceActivity> devices = next(rooms.get(), MineDeviceActivity.class);
		waitUntil(() -> list(devices.get()).getAdapter() != null);
		return devices;
	}

	protected static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.recyclerView);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets more than the screens' double-tap guard pass, so the next tap counts */
	protected static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps view id of the screen, the double-tap guard passed first */
	protected static void click(Activity screen, int id) {
		pause();
		screen.findViewById(id).performClick();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The drawable an ImageView shows */
	protected static int icon(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The value at path ("Key", or "Array.Key" for its first element) in the last request of type */
	protected String sent(String type, String path) {
		List<JsonObject> got = received(type);
		JsonObject o = got.get(got.size() - 1);
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			o = o.getAsJsonArray(keys[i]).get(0).getAsJsonObject();
		}
		return o.get(keys[keys.length - 1]).getAsString();
	}

	/** The stand-in's device with this MAC */
	protected JsonObject device(String mac) {
		synchronized (cloud) {
			for (JsonElement e : cloud.list("Devices")) {
				if (mac.equals(e.getAsJsonObject().get("DeviceMac").getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	protected static void waitToast(String text) throws Exception {
		waitUntil(() -> text.equals(toast()));
	}

	/** Waits until the stand-in has received count requests of type */
	protected void waitFor(String type, int count) throws Exception {
		waitUntil(() -> received(type).size() >= count);
	}

	protected static void waitStarted(Activity from) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	protected static void waitFinished(Activity screen) throws Exception {
		waitUntil(() -> screen.isFinishing());
	}

	/** The class name of the screen the activity started last */
	protected static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName().replace(".activity.", "");
	}

	/** Opens the screen the activity started last, with the intent it was given */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		Intent intent = null;
		for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
			intent = i;
		}
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return c;
	}

	/** Closes a finished screen and hands its result to the screen below, which comes back to the front */
	protected static void back(ActivityController<? extends Activity> below, ActivityController<? extends Activity> screen,
			boolean forResult) {
		Activity a = screen.get();
		screen.pause().stop().destroy();
		below.pause();
		if (forResult) {
			shadowOf(below.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		}
		below.resume();
		idle();
	}

	private static void touch(View v, long t, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger's tap: down and up, as the touch screen delivers them */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, t + 50, MotionEvent.ACTION_UP, 1, 1);
		idle();
	}

	/** Drags a list row from its right edge to its left, opening its slide menu */
	protected static void slide(View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getHeight() / 2f;
		float right = row.getWidth() - 5;
		touch(row, t, MotionEvent.ACTION_DOWN, right, y);
		for (int i = 1; i <= 10; i++) {
			touch(row, t + 10 * i, MotionEvent.ACTION_MOVE, right - right * i / 10, y);
		}
		touch(row, t + 120, MotionEvent.ACTION_UP, 5, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A pull on a list down past the refresh distance */
	protected static void pull(View refresh) {
		long t = SystemClock.uptimeMillis();
		touch(refresh, t, MotionEvent.ACTION_DOWN, 100, 10);
		touch(refresh, t + 50, MotionEvent.ACTION_MOVE, 100, 100);
		touch(refresh, t + 100, MotionEvent.ACTION_MOVE, 100, 400);
		touch(refresh, t + 150, MotionEvent.ACTION_UP, 100, 400);
	}

	/** The phone's camera, in a scanning screen, sees the QR code of text */
	protected static void scan(Activity capture, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(cameraFrame(text, size.width, size.height));
	}

	/** Taps the entry showing text in the dialog on top */
	protected static void choose(String text) {
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Taps the entry showing text in the drop-down menu on top */
	protected static void menu(String text) {
		tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
	}

	private static void tapText(View root, String text) {
		View entry = withText(root, text);
		assertNotNull("no " + text, entry);
		entry.performClick();
		idle();
	}

	/** Picks entry position of the icon grid dialog */
	protected static void pickIcon(int position) {
		GridView grid = (GridView) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
				v -> v instanceof GridView);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}

	protected static View withText(View root, String text) {
		return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	private static View find(View v, Predicate<View> which) {
		if (which.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), which);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The rows of a list once it has them, laid out in full */
	protected static RecyclerView rows(View screen, int id) throws Exception {
		waitUntil(() -> screen.findViewById(id) != null && ((RecyclerView) screen.findViewById(id)).getAdapter() != null);
		RecyclerView rv = (RecyclerView) screen.findViewById(id);
		relayout(rv);
		return rv;
	}

	private static void relayout(View list) {
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 10000);
	}

	/** The first row of a list (RecyclerView or ListView) showing text, or null */
	protected static View row(ViewGroup list, String text) {
		relayout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts of view id in the rows of a list, joined by commas */
	protected static String texts(ViewGroup list, int id) {
		relayout(list);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), id));
		}
		return out.toString();
	}

	/** Waits until a list shows these texts in its rows */
	protected static void waitRows(ViewGroup list, int id, String expected) throws Exception {
		waitUntil(() -> list.getVisibility() == View.VISIBLE && expected.equals(texts(list, id)));
	}
}
