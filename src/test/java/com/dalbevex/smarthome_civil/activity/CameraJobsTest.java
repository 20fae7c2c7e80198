/*
 * Tests the camera screens under Robolectric against LCOpenSDK_Api. Each test resets it and then
 * queries it for owners, online state and the last pan/tilt move. The value stored under "phone"
 * in the "Setting" preferences is the account the list uses, and setPhone changes it before a
 * screen opens. A test opens the camera list and, from it, the add screen or the live view, drives
 * them with clicks, permission results, scan results, touches and configuration changes, and then
 * checks toasts, views and the SDK's state. It does not extend StandInTestBase, so no HTTP cloud
 * runs; only the static cameraFrame is borrowed.
 */
package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.StandInTestBase;
import com.dalbevex.smarthome_civil.zxing.activity.CaptureActivity;
import com.lechange.opensdk.api.LCOpenSDK_Api;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera jobs against the camera SDK's stand-in (stubs/com/lechange, seeded from its cameras.json):
 * user 13800000001 owns 客厅摄像头 (online, talk and pan/tilt) and 门口摄像头 (offline); 5L02B3C4D5E6F71
 * is unbound and online, 5L02B3C4D5E6F72 unbound and waiting for Wi-Fi, 6M03C4D5E6F7A83 someone else's.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
	/**
	 * The account that owns the two listed cameras; setUp saves it before every test.
	 */
	private static final String PHONE = "13800000001";

	@Before
	public void setUp() {
		// Runs before setPhone, so each test starts from the reset state whatever the previous
		// test bound or added.
		LCOpenSDK_Api.reset();
		setPhone(PHONE);
	}

	private static void setPhone(String phone) {
		// Writes the value the camera screens read as the account; setPhone("") is used below for
		// a missing phone.
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE)
				.edit().putString("phone", phone).commit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActivityController<MineCameraActivity> openList() {
		ActivityController<MineCameraActivity> list = Robolectric.buildActivity(MineCameraActivity.class).setup();
		// Runs whatever the list posted to the main looper while starting, so rows are filled
		// before a test reads them.
		idle();
		return list;
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.gateway_lv);
	}

	private static String rowText(ListView lv, int position, int id) {
		// Builds a new row view from the adapter for position, so rows can be read whether or not
		// the ListView has created its children.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** The add screen as the list's "添加设备" starts it, with a serial typed in */
	private static ActivityController<MineCameraAddActivity> openAdd(ActivityController<MineCameraActivity> list, String serial) {
		list.get().findViewById(R.id.more_tv).performClick();
		// The list starts the add screen for a result; this intent is reused later to hand the add
		// screen's result back to the list.
		Intent started = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		assertEquals(MineCameraAddActivity.class.getName(), started.getComponent().getClassName());
		// Built from the started intent, so the add screen sees exactly what the list put into it.
		ActivityController<MineCameraAddActivity> add = Robolectric.buildActivity(MineCameraAddActivity.class, started).setup();
		((EditText) add.get().findViewById(R.id.manage_et)).setText(serial);
		return add;
	}

	@Test
	public void listShowsTheUsersCamerasOrTheEmptyText() {
		ListView lv = rows(openList().get());
		assertEquals(View.VISIBLE, lv.getVisibility());
		// Two cameras for PHONE: row 0 is online and row 1 offline.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("客厅摄像头", rowText(lv, 0, R.id.name_tv));
		assertEquals("4K01A2B3C4D5E6F", rowText(lv, 0, R.id.code_tv));
		assertEquals("在线", rowText(lv, 0, R.id.state_tv));
		assertEquals("门口摄像头", rowText(lv, 1, R.id.name_tv));
		assertEquals("离线", rowText(lv, 1, R.id.state_tv));

		// a user without cameras sees the empty text
		setPhone("13700000000");
		MineCameraActivity empty = openList().get();
		// A phone with no cameras hides the list and shows default_tv in its place.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.default_tv).getVisibility());
		assertEquals(View.GONE, rows(empty).getVisibility());

		// no phone saved: the camera cloud's refusal of the login is shown, no list
		setPhone("");
		MineCameraActivity noUser = openList().get();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// The adapter stays null: with no phone the list is never filled, only the refusal is
		// shown.
		assertNull(rows(noUser).getAdapter());
	}

	@Test
	public void wiredAddBindsTheCameraAndTheListShowsIt() {
		ActivityController<MineCameraActivity> list = openList();
		ActivityController<MineCameraAddActivity> add = openAdd(list, "5L02B3C4D5E6F71");
		add.get().findViewById(R.id.wired_bt).performClick();
		// A wired add of an unbound online camera binds it to the saved phone and finishes the add
		// screen within one idle.
		idle();

		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.get().isFinishing());
		assertEquals(PHONE, LCOpenSDK_Api.boundTo("5L02B3C4D5E6F71"));
		// Passing add.get().getIntent(), the intent the list started, lets the list match the
		// result to its request; it then reloads and shows the new camera as a third row.
		shadowOf(list.get()).receiveResult(add.get().getIntent(), shadowOf(add.get()).getResultCode(),
				shadowOf(add.get()).getResultIntent());
		idle();
		ListView lv = rows(list.get());
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("新摄像头", rowText(lv, 2, R.id.name_tv));
	}

	@Test
	public void wiredAddLeavesBoundOfflineAndUnknownCamerasAlone() {
		ActivityController<MineCameraActivity> list = openList();
		ActivityController<MineCameraAddActivity> add = openAdd(list, "");
		EditText serial = (EditText) add.get().findViewById(R.id.manage_et);
		// Each serial is tried in turn on the same screen: one already bound to PHONE, one bound
		// to another account, one unbound but not online, and one the SDK does not know.
		for (String sn : Arrays.asList("4K01A2B3C4D5E6F", "6M03C4D5E6F7A83", "5L02B3C4D5E6F72", "9Z99Z9Z9Z9Z9Z99")) {
			serial.setText(sn);
			add.get().findViewById(R.id.wired_bt).performClick();
			idle();
		}
		// the screen answers none of them: no success, it stays open, and nothing changed hands
		assertFalse(ShadowToast.showedToast("添加成功"));
		assertFalse(add.get().isFinishing());
		// Owners are unchanged, and boundTo returns "" for the camera that is still unbound.
		assertEquals(PHONE, LCOpenSDK_Api.boundTo("4K01A2B3C4D5E6F"));
		assertEquals("13900000009", LCOpenSDK_Api.boundTo("6M03C4D5E6F7A83"));
		assertEquals("", LCOpenSDK_Api.boundTo("5L02B3C4D5E6F72"));
	}

	@Test
	public void scannedCodeFillsTheSerial() throws Exception {
		ActivityController<MineCameraActivity> list = openList();
		ActivityController<MineCameraAddActivity> add = openAdd(list, "");
		MineCameraAddActivity screen = add.get();
		EditText serial = (EditText) screen.findViewById(R.id.manage_et);
		serial.performClick();
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Tapping the serial field starts CaptureActivity for a result, with type "0".
		assertEquals("0", scan.getStringExtra("type"));

		// the phone's camera shows the sticker's QR code: its text goes back as "Result"
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		// onPreviewFrame is called directly with a 640x480 frame whose QR code holds the sticker
		// text; the Camera argument is null.
		capture.get().onPreviewFrame(StandInTestBase.cameraFrame("{SN:5L02B3C4D5E6F71,DT:IPC}", 640, 480), null);
		// A manual loop, because this class has no waitUntil. It stops silently after ten seconds
		// and leaves the failure to the assertion below.
		long deadline = System.currentTimeMillis() + 10000;
		while (!capture.get().isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
		capture.pause().stop().destroy();
		// Only the SN value from the scanned text is filled, not the whole code.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture.get()).getResultIntent());
		assertEquals("5L02B3C4D5E6F71", serial.getText().toString());

		// a code holding only the serial is used whole; a cancelled scan leaves the field as it is
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Result", "4K01A2B3C4D5E6F"));
		assertEquals("4K01A2B3C4D5E6F", serial.getText().toString());
		shadowOf(screen).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("4K01A2B3C4D5E6F", serial.getText().toString());
		// a code with a comma but too short to hold a serial is used whole as well
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Result", "SN:ABC123,DT:IPC"));
		assertEquals("SN:ABC123,DT:IPC", serial.getText().toString());
	}

	@Test
	public void wirelessAddPairsTheCameraThenBindsIt() {
		ActivityController<MineCameraActivity> list = openList();
		ActivityController<MineCameraAddActivity> add = openAdd(list, "5L02B3C4D5E6F72");
		MineCameraAddActivity screen = add.get();
		((EditText) screen.findViewById(R.id.hint_et)).setText("wifipass");
		screen.findViewById(R.id.wireless_bt).performClick();
		idle();

		// the location permission is asked first; the pairing prompt appears once it is granted
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_GRANTED});
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("根据说明书操作设备的配对按钮,再点击确认进入配对", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("开启无线配对", ShadowToast.getTextOfLatestToast());
		// Right after confirming, pairing has started but the camera is still offline.
		assertFalse(LCOpenSDK_Api.isOnline("5L02B3C4D5E6F72"));

		// the camera joins the Wi-Fi a few seconds later, comes online and is bound
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// Once it is online, the camera is bound to the saved phone.
		assertEquals(PHONE, LCOpenSDK_Api.boundTo("5L02B3C4D5E6F72"));

		// a denied permission brings no prompt
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		ActivityController<MineCameraAddActivity> again = openAdd(list, "5L02B3C4D5E6F71");
		again.get().findViewById(R.id.wireless_bt).performClick();
		idle();
		again.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_DENIED});
		// Compared by identity: a new prompt would have replaced last as the latest dialog.
		assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wirelessAddWaitsForTheCloudWhileItIsUnreachable() {
		// Granted up front, so each click goes straight to the pairing prompt without asking for
		// permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MineCameraAddActivity screen = openAdd(openList(), "5L02B3C4D5E6F72").get();
		// the camera joins the Wi-Fi while the cloud cannot be reached: first for the whole ~50 s of checks
		// 2 s apart, then, on a second try, for 10 s only
		for (int seconds : new int[]{60, 10}) {
			screen.findViewById(R.id.wireless_bt).performClick();
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The host becomes unreachable only after confirming, so pairing starts normally and
			// the checks that follow fail.
			LCOpenSDK_Api.setHost("unreachable");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
			assertFalse(screen.isFinishing());
			// Restored after each round, so the next click and the final check can reach the
			// cloud.
			LCOpenSDK_Api.setHost(LCOpenSDK_Api.HOST);
		}
		// the next check finds the camera online and binds it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	/** Opens the live view from the list's row as the user taps it */
	private static ActivityController<MineCameraDetailsActivity> openLive(int row, String name) {
		MineCameraActivity list = openList().get();
		ListView lv = rows(list);
		// The row view is built from the adapter and clicked directly; the intent it starts
		// carries the camera name.
		lv.getAdapter().getView(row, null, lv).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(name, started.getStringExtra("name"));
		ActivityController<MineCameraDetailsActivity> live = Robolectric.buildActivity(MineCameraDetailsActivity.class, started).setup();
		idle();
		assertEquals(name, ((TextView) live.get().findViewById(R.id.title)).getText().toString());
		return live;
	}

	/**
	 * Returns the latest toast, which is an older one if the click showed none.
	 */
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void liveViewPlaysAndItsControlsWork() {
		ActivityController<MineCameraDetailsActivity> screen = openLive(0, "客厅摄像头");
		MineCameraDetailsActivity live = screen.get();
		assertTrue(ShadowToast.showedToast("自动开启声音"));
		// Opening turns the sound on by itself: two toasts, the sound-on one last.
		assertEquals("声音已经打开", ShadowToast.getTextOfLatestToast());

		assertEquals("截图保存成功", click(live, R.id.snapshot_bt));
		File[] shots = new File(Environment.getExternalStorageDirectory(), "smarthome/capture").listFiles();
		// Exactly one file, from this snapshot, in smarthome/capture on external storage.
		assertEquals(1, shots.length);
		assertEquals("开始录像", click(live, R.id.record_bt));
		assertEquals("停止录像", ((TextView) live.findViewById(R.id.record_bt)).getText().toString());
		// The second record click stops recording and leaves one file in smarthome/video.
		assertEquals("录像成功，关闭录像", click(live, R.id.record_bt));
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "smarthome/video").listFiles().length);
		assertEquals("声音已经关闭", click(live, R.id.sound_bt));
		// the HD stream starts over, with the sound on again
		assertEquals("声音已经打开", click(live, R.id.quality_bt));
		// The quality switch toast came before the sound toast that is now the latest.
		assertTrue(ShadowToast.showedToast("已经切换高清"));
		assertEquals("对讲打开成功", click(live, R.id.talk_bt));

		// with pan/tilt on, a swipe up on the picture turns the camera up
		assertEquals("云台已经打开", click(live, R.id.ptz_bt));
		// Touches go straight to the picture view, the first child of surface_fl.
		View picture = ((ViewGroup) live.findViewById(R.id.surface_fl)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Down at y 300, moves to 250 and then 150, up at 150: 150 pixels straight up with no
		// sideways movement, which the SDK records as "Move Up Short".
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 250, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 150, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 150, 0));
		idle();
		assertEquals("Move Up Short", LCOpenSDK_Api.lastPtz("4K01A2B3C4D5E6F"));
		// a diagonal swipe has no pan/tilt direction: no move goes out, so no refusal is shown
		t = SystemClock.uptimeMillis();
		// x goes from 100 to 200 while y goes from 300 to 200: 100 pixels on each axis.
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 250, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 200, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 200, 0));
		idle();
		assertFalse(ShadowToast.showedToast("云台方向无效"));

		// full screen: the phone turns, only the picture stays
		live.findViewById(R.id.fullscreen_bt).performClick();
		Configuration land = new Configuration(live.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric does not turn the screen by itself, so the landscape configuration is
		// delivered through the controller after the fullscreen tap.
		screen.configurationChange(land);
		idle();
		assertEquals("已切换横屏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, live.findViewById(R.id.control_ll).getVisibility());
	}

	@Test
	public void liveViewOfAnOfflineCameraWithoutTalkOrPanTilt() {
		// Added after PHONE's two cameras, so it is the third row, index 2.
		LCOpenSDK_Api.addCamera("7N04D5E6F7A8B94", "阳台摄像头", false, PHONE, 0);
		MineCameraDetailsActivity live = openLive(2, "阳台摄像头").get();
		assertTrue(ShadowToast.showedToast("该设备不支持语音对讲"));
		assertFalse(live.findViewById(R.id.talk_bt).isEnabled());
		assertTrue(ShadowToast.showedToast("画面打开失败,请检查网络或秘钥后重试"));
		assertEquals("截图保存失败", click(live, R.id.snapshot_bt));
		assertEquals("录像中", click(live, R.id.record_bt));
		// The record click only shows a toast: the label stays 录像, unlike on the playing camera,
		// where it turns to 停止录像.
		assertEquals("录像", ((TextView) live.findViewById(R.id.record_bt)).getText().toString());
		assertEquals("缓冲或对讲中，无法开启声音", click(live, R.id.sound_bt));
		assertEquals("设备不具备云台能力级", click(live, R.id.ptz_bt));
	}
}
