package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.StandInTestBase;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.socket.SocketUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the jobs of the scene, linkage, other-device and voice screens share: user 1 (13800000001) logged in on
 * the stand-in's socket, and a user's taps, slides and screen changes.
 */
public abstract class UserJobsBase extends StandInTestBase {

	/** The Types of the socket lines the app received */
	protected final List<String> replies = new CopyOnWriteArrayList<String>();

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onLine(String line) {
		replies.add(GsonUtils.parseJsonWithGson(line, JsonInfo.class).getType());
	}

	/** Waits until the screens have had a line of this Type */
	protected void waitReply(final String type) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return replies.contains(type);
			}
		});
	}

	/** Connects the app's socket as user 1, as the login screen leaves it */
	protected void connect() throws Exception {
		EventBus.getDefault().register(this);
		MyApplication.setUserId("1");
		new SocketUtils();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !received("Identification").isEmpty();
			}
		});
	}

	/** The management modes the Mine tab switches on are the app's statics: they end with the test */
	@After
	public void leaveManagement() {
		MyApplication.setDeviceState(false);
		MyApplication.setSceneState(false);
	}

	/** Lets more than the screens' double-tap guard pass, so the next tap counts */
	protected static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	protected static void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A finger's tap: down and up, as the touch screen delivers them */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a list row from its right edge to its left, opening its slide menu */
	protected static void slide(View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getHeight() / 2f;
		float right = row.getWidth() - 5;
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int i = 1; i <= 10; i++) {
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, right - right * i / 10, y, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Taps the entry showing text in the dialog on top */
	protected static void choose(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View entry = withText(dialog.getWindow().getDecorView(), text);
		if (entry == null) {
			fail("no " + text + " in the dialog");
		}
		entry.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View withText(View v, String text) {
		for (TextView t : all(v, TextView.class)) {
			if (text.equals(t.getText().toString())) {
				return t;
			}
		}
		return null;
	}

	/** The views of a type under root, in layout order */
	protected static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list shows count rows */
	protected static Callable<Boolean> listed(final ListView lv, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null && lv.getAdapter().getCount() == count
						&& lv.getChildCount() == count;
			}
		};
	}

	protected static Callable<Boolean> finishing(final ActivityController<? extends Activity> screen) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.get().isFinishing();
			}
		};
	}

	/** The entry of the stand-in's list (Scenes, Devices...) whose key has the value, null when none */
	protected JsonObject stored(String list, String key, String value) {
		for (JsonElement e : cloud.data.getAsJsonArray(list)) {
			if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The position of the list row whose view shows text */
	protected static int row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (withText(lv.getAdapter().getView(i, null, lv), text) != null) {
				return i;
			}
		}
		fail("no row " + text);
		return -1;
	}

	/** The text of view id in the list row at position */
	protected static String rowText(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** Taps the list row showing text */
	protected static void tapRow(ListView lv, String text) {
		int i = row(lv, text);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the activity started last (older ones are passed over) */
	protected static Intent started(Activity from) {
		Intent intent = null;
		for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
			intent = i;
		}
		while (shadowOf(from).getNextStartedActivityForResult() != null) {
			// the same starts, kept apart for their request codes
		}
		return intent;
	}

	/** Opens the screen the activity started last, with the intent it was given */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		Intent intent = started(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Closes a finished screen and hands its result to the screen below, which comes back to the front */
	protected static void back(ActivityController<? extends Activity> below, ActivityController<? extends Activity> screen) {
		Activity a = screen.get();
		screen.pause().stop().destroy();
		below.pause();
		shadowOf(below.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		below.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
