/*
 * Drives the account flows under Robolectric as a user would: each test opens a screen, types into
 * its fields, clicks its buttons, and then checks toasts, dialogs, the next started screen, the
 * settings read through SPUtils and what the cloud received. Screens opened through open() keep
 * their ActivityController in CONTROLLERS, so next() can destroy a finished screen before opening
 * the one it started. click() advances the main looper 600 ms before each tap and idles after it.
 * Requests are read from cloud.received, either by socket Type through received() or by HTTP path
 * through requests(), and user records through user(). Waits go through waitUntil, which idles the
 * looper until a condition holds or fails after ten seconds.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.StandInTestBase;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.zxing.activity.CaptureActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInCloud;

/**
 * 账号的工作：注册、忘记密码、云端登录、绑定第一个主网关、网关登录、网关搜索、扫码填序列号，
 * 都从用户打开的页面开始，对着替身云端。
 */
public class AccountJobsTest extends StandInTestBase {

	/**
	 * Maps each screen opened by open() to its controller. Screens from Robolectric.setupActivity
	 * are not in it, so controller() returns null for them and next() never destroys them.
	 */
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<Activity, ActivityController<?>>();

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start and resume before the screen is returned, so its views exist
		// and its start-up work has already run.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/** 打开页面的控制器（暂停、恢复） */
	public static ActivityController<?> controller(Activity screen) {
		return CONTROLLERS.get(screen);
	}

	/** 打开 from 刚启动的页面；from 已结束时像系统那样销毁它，它不再收到之后的事件 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the earliest intent that from started and that has not been taken yet; if from
		// started nothing, this is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checks the target before opening it, so a wrong navigation fails here with both class
		// names shown.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Only a finishing screen that open() created is torn down. Pause, stop and destroy run in
		// lifecycle order, and removing the entry means a later next() cannot destroy it twice.
		if (from.isFinishing() && CONTROLLERS.containsKey(from)) {
			CONTROLLERS.remove(from).pause().stop().destroy();
		}
		return open(type, intent);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** 点击；前一次点击之后过了0.6秒，不算重复点击 */
	public static void click(Activity screen, int id) {
		// Advancing the clock also runs any delayed tasks that fall due within those 600 ms; the
		// idle() after the tap runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitToast(String text) throws Exception {
		// Passes as soon as the latest toast has this text, even if an earlier action showed it.
		// Tests that expect the same text twice reset ShadowToast in between.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 在登录页输入账号密码登录，直到进入主页 */
	public static MainActivity signIn(String phone, String password) throws Exception {
		// Opened through open(), so next() can destroy it once login finishes it.
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.acount_et, phone);
		type(login, R.id.password_et, password);
		click(login, R.id.land_bt);
		// Suits only accounts whose login finishes the screen directly. For an account that is
		// asked to bind a gateway the screen stays open and this wait times out, as
		// firstMainGatewayIsBoundSyncedAndConnected shows.
		waitUntil(() -> login.isFinishing());
		assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
		return next(login, MainActivity.class);
	}

	/** 替身收到的、路径以 path 结尾的HTTP请求 */
	public static List<JsonObject> requests(StandInCloud cloud, String path) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		// Copies under the lock on cloud.received, because that list is also used by other threads
		// while the app runs.
		synchronized (cloud.received) {
			for (JsonObject r : cloud.received) {
				// Suffix match, so "/api/user/updatePassword" matches whatever prefix the
				// configured base URL adds. Entries without a path field are skipped.
				if (r.has("path") && r.get("path").getAsString().endsWith(path)) {
					out.add(r);
				}
			}
		}
		return out;
	}

	/** 替身中的用户 */
	JsonObject user(String phone) {
		// Reads the cloud's live Users array, so a test sees changes made by the app's requests,
		// such as a new password. It returns null for an unknown phone.
		for (JsonElement u : cloud.data.getAsJsonArray("Users")) {
			if (phone.equals(u.getAsJsonObject().get("phone").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	/** 点击获取验证码，返回替身“发给手机”（打印在控制台）的验证码 */
	private static String requestCode(RegisterActivity form, String phone) throws Exception {
		// System.out is swapped for a buffer while the code is requested, because the cloud prints
		// the code there. The finally restores the console even when the toast wait fails.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			type(form, R.id.phone_et, phone);
			click(form, R.id.countDownButton);
			waitToast("验证码已发送至你的手机，请注意查收！");
		} finally {
			System.setOut(console);
		}
		// For phone 13900000009 this finds "code for 13900000009: " followed by digits and returns
		// only those digits.
		Matcher code = Pattern.compile("code for " + phone + ": (\\d+)").matcher(printed.toString("UTF-8"));
		// Asserted here so that a missing print fails clearly instead of failing inside group(1).
		assertTrue(code.find());
		return code.group(1);
	}

	/**
	 * Leaves the phone field alone, because requestCode or the caller has already filled it.
	 */
	private static void fill(RegisterActivity form, String code, String password, String again) {
		type(form, R.id.code_et, code);
		type(form, R.id.password_et, password);
		type(form, R.id.newpassword_et, again);
	}

	@Test
	public void registerWithTheTextedCode() throws Exception {
		// Uses setupActivity instead of open(), so next() leaves this login screen alive and its
		// context can still be used for SPUtils below.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.register_tv);
		RegisterActivity form = next(login, RegisterActivity.class);
		assertEquals("注册", text(form, R.id.title));

		String code = requestCode(form, "13900000009");
		// Once the code is sent the count-down button is disabled; its label is checked after
		// exactly two seconds of looper time, because it only changes as that clock advances.
		assertFalse(form.findViewById(R.id.countDownButton).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("178秒", text(form, R.id.countDownButton));

		fill(form, code, "abc123", "abc123");
		click(form, R.id.register_bt);
		waitUntil(() -> form.isFinishing());
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		// The register screen saved the phone and password into the app settings, and the cloud's
		// user record now holds the same password.
		assertEquals("13900000009", SPUtils.getValue(login, "phone", ""));
		assertEquals("abc123", SPUtils.getValue(login, "password", ""));
		assertEquals("abc123", user("13900000009").get("password").getAsString());
	}

	@Test
	public void registerRefusals() throws Exception {
		// The title extra is passed directly instead of going through the login screen's register
		// link.
		RegisterActivity form = open(RegisterActivity.class, new Intent().putExtra("title", "注册"));
		String code = requestCode(form, "13900000008");
		// Each row is phone, code, password, repeat and expected toast, and each row breaks one
		// rule: a ten-digit phone, a five-character password, repeats that differ, a wrong code
		// and an already registered phone. The wrong code is 000000 unless the real code is
		// 000000, in which case it is 111111, so it can never match.
		String[][] cases = {
				{ "1390000000", code, "abc123", "abc123", "手机格式有误！" },
				{ "13900000008", code, "abc12", "abc12", "密码长度不能足6位！" },
				{ "13900000008", code, "abc123", "abc124", "两次密码不一致！" },
				{ "13900000008", "000000".equals(code) ? "111111" : "000000", "abc123", "abc123", "验证码错误！" },
				{ "13800000001", code, "abc123", "abc123", "该手机号已注册！" } };
		for (String[] c : cases) {
			// Reset so the wait only passes on a toast from this row's click.
			ShadowToast.reset();
			type(form, R.id.phone_et, c[0]);
			fill(form, c[1], c[2], c[3]);
			click(form, R.id.register_bt);
			waitToast(c[4]);
			assertFalse(form.isFinishing());
		}
	}

	@Test
	public void forgotPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// 用户没有选记住密码：新密码不存入设置
		SPUtils.setIsFirst(login, "isSelect", false);
		click(login, R.id.password_tv);
		RegisterActivity form = next(login, RegisterActivity.class);
		assertEquals("忘记密码", text(form, R.id.title));
		assertEquals("确定", text(form, R.id.register_bt));
		fill(form, requestCode(form, "13800000001"), "new456", "new456");
		click(form, R.id.register_bt);
		waitUntil(() -> form.isFinishing());
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		// Exactly one request reached the update-password path, so the change was sent once.
		assertEquals(1, requests(cloud, "/api/user/updatePassword").size());
		// The default "" comes back because nothing was stored under "password".
		assertEquals("", SPUtils.getValue(login, "password", ""));

		// This login screen stayed alive because setupActivity opened it, so the old password can
		// be tried on it; the cloud refuses it.
		type(login, R.id.acount_et, "13800000001");
		type(login, R.id.password_et, "123456");
		click(login, R.id.land_bt);
		waitToast("密码错误！");
		// signIn opens a fresh login screen, so the new password has to work from an empty form.
		signIn("13800000001", "new456");
	}

	@Test
	public void cloudLoginConnectsTheGatewayAndRemembersThePassword() throws Exception {
		// This account is not asked to bind a gateway, so signIn's wait for the login screen to
		// finish holds.
		signIn("13800000001", "123456");
		// After a cloud login the app sent ConnectGateway carrying the user's id and phone.
		JsonObject connect = received("ConnectGateway").get(0);
		assertEquals("1", connect.get("UserId").getAsString());
		assertEquals("13800000001", connect.get("Phone").getAsString());
		// 记住密码：下次打开登录页时填好
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		// A fresh login screen is pre-filled from what the previous login saved.
		assertEquals("13800000001", text(again, R.id.acount_et));
		assertEquals("123456", text(again, R.id.password_et));

		((android.widget.CheckBox) again.findViewById(R.id.select_cb)).setChecked(false);
		// Rows are account, password and expected toast: an empty account, an empty password, a
		// wrong password and an unknown account. With remember-password unchecked, the fresh
		// screen below shows an empty password.
		String[][] cases = { { "", "123456", "账号不能为空！" }, { "13800000001", "", "密码不能为空！" },
				{ "13800000001", "654321", "密码错误！" }, { "13800009999", "123456", "用户不存在！" } };
		for (String[] c : cases) {
			type(again, R.id.acount_et, c[0]);
			type(again, R.id.password_et, c[1]);
			click(again, R.id.land_bt);
			waitToast(c[2]);
			assertFalse(again.isFinishing());
		}
		assertEquals("", text(Robolectric.setupActivity(LoginActivity.class), R.id.password_et));
	}

	/** 等到最新的对话框显示 message */
	public static Dialog waitDialog(String message) throws Exception {
		// Polls until a dialog is showing and one of its TextViews shows exactly message; a
		// message split across several views would not match.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message));
		return ShadowDialog.getLatestDialog();
	}

	/** 视图中有显示 text 的文字 */
	public static boolean shows(View view, String text) {
		// Depth-first search that compares the whole text for equality. Views are not checked for
		// visibility, so hidden text also counts.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** 对话框的按钮 */
	public static Button button(Dialog dialog, int which) {
		// Handles both the platform AlertDialog and the support-library one; any other Dialog type
		// fails with a ClassCastException.
		return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
				: ((android.support.v7.app.AlertDialog) dialog).getButton(which);
	}

	public static void press(Dialog dialog, int which) {
		button(dialog, which).performClick();
		// idle() runs the work the button posted, such as dismissing the dialog and starting the
		// next screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstMainGatewayIsBoundSyncedAndConnected() throws Exception {
		// 不绑定：直接进入主页
		LoginActivity login = open(LoginActivity.class, new Intent());
		// For this account login asks whether to bind a gateway instead of finishing, so the
		// dialog is answered first.
		type(login, R.id.acount_et, "13800000002");
		type(login, R.id.password_et, "123456");
		click(login, R.id.land_bt);
		press(waitDialog("是否绑定网关"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
		next(login, MainActivity.class);
		// Declining still logs in, but no ConnectGateway request is sent.
		assertTrue(received("ConnectGateway").isEmpty());

		LoginActivity again = open(LoginActivity.class, new Intent());
		// Nothing is typed on the second login screen: it logs in with the account and password
		// that are already filled in.
		click(again, R.id.land_bt);
		Dialog ask = waitDialog("是否绑定网关");
		assertEquals("绑定网关", button(ask, DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		GatewayBindingActivity bind = next(again, GatewayBindingActivity.class);
		assertEquals("绑定网关", text(bind, R.id.title));
		assertEquals("主网关", text(bind, R.id.gateway_tv));
		type(bind, R.id.gateway_name, "我的网关");
		type(bind, R.id.gateway_et, "A1B2C3D4E5F60003");
		click(bind, R.id.binding_bt);
		waitDialog("数据同步中");
		waitUntil(() -> bind.isFinishing());
		// The binding screen is the one that starts the main screen; the sync dialog came first.
		next(bind, MainActivity.class);
		// only the binding screen opens the main screen: the login screen under it has finished
		assertNull(shadowOf(again).getNextStartedActivity());
		JsonObject binding = received("UserBindingMainGateway").get(0);
		// Both the binding request and the later connection carry UserId 2, which is this
		// account's id in the cloud data.
		assertEquals("2", binding.get("UserId").getAsString());
		assertEquals("我的网关", binding.get("CnName").getAsString());
		assertEquals("2", received("ConnectGateway").get(0).get("UserId").getAsString());
		// The bound serial becomes the main gateway serial that MyApplication reports.
		assertEquals("A1B2C3D4E5F60003", com.dalbevex.smarthome_civil.utils.MyApplication.getMainGatewaySeq());
	}

	@Test
	public void gatewayLoginWithIpAndSerial() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.gateway_tv);
		// The login screen finishes as soon as gateway login is tapped; because setupActivity
		// opened it, next() does not destroy it.
		assertTrue(login.isFinishing());
		GatewayLoginActivity screen = next(login, GatewayLoginActivity.class);
		assertEquals("网关登录", text(screen, R.id.title));
		// Rows are IP, serial and expected toast: a missing IP, a missing serial, an address where
		// the connection fails, and an unknown serial at a working address.
		String[][] cases = { { "", "A1B2C3D4E5F60001", "ip和网关不能为空" }, { "127.0.0.1", "", "ip和网关不能为空" },
				{ "127.0.0.2", "A1B2C3D4E5F60001", "网关连接失败" }, { "127.0.0.1", "FFFF000000000000", "网关序列号不存在！" } };
		for (String[] c : cases) {
			// Needed because the first two rows expect the same text; without the reset, the
			// second wait would pass on the first row's toast.
			ShadowToast.reset();
			type(screen, R.id.ip_et, c[0]);
			type(screen, R.id.gateway_et, c[1]);
			click(screen, R.id.login_bt);
			waitToast(c[2]);
			assertFalse(screen.isFinishing());
		}
		type(screen, R.id.gateway_et, "A1B2C3D4E5F60001");
		click(screen, R.id.login_bt);
		waitUntil(() -> screen.isFinishing());
		assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
		next(screen, MainActivity.class);
		// Index 1: the successful login is the second Login request the cloud received in this
		// test.
		assertEquals("A1B2C3D4E5F60001", received("Login").get(1).get("GatewaySeq").getAsString());
		// 下次打开时填好上次的地址和序列号
		GatewayLoginActivity again = open(GatewayLoginActivity.class, new Intent());
		assertEquals("127.0.0.1", text(again, R.id.ip_et));
		assertEquals("A1B2C3D4E5F60001", text(again, R.id.gateway_et));
	}

	@Test
	public void gatewaySearchFillsTheIp() throws Exception {
		GatewayLoginActivity screen = open(GatewayLoginActivity.class, new Intent().putExtra("title", "网关登录"));
		type(screen, R.id.gateway_et, "A1B2C3D4E5F60001");
		click(screen, R.id.automatic_bt);
		// waitUntil polls, because the search answer reaches the screen from another thread.
		waitUntil(() -> "127.0.0.1".equals(text(screen, R.id.ip_et)));
		// 收到网关的回答后不再监听
		Thread listener = ReflectionHelpers.getField(screen, "mThread");
		listener.join(2000);
		assertFalse(listener.isAlive());
	}

	/** 点击扫描，相机拍到 serial 的二维码，返回调用页面 */
	private static void scan(Activity caller, int id, String serial) throws Exception {
		click(caller, id);
		// Only the intent is kept. The same intent is passed back in receiveResult, which lets
		// Robolectric match the result to the caller's request.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		// Granted before CaptureActivity is opened, so it can open the camera during setup and
		// mCamera is set.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = open(CaptureActivity.class, intent);
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		// cameraFrame draws the code as a height-by-height square centred across the width, so the
		// frame has to use the preview's exact size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(cameraFrame(serial, size.width, size.height));
		waitUntil(() -> capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
	}

	@Test
	public void scannedSerialFillsTheSerialField() throws Exception {
		GatewayLoginActivity login = open(GatewayLoginActivity.class, new Intent().putExtra("title", "网关登录"));
		scan(login, R.id.scan, "A1B2C3D4E5F60002");
		assertEquals("A1B2C3D4E5F60002", text(login, R.id.gateway_et));

		// The binding screen scans through more_tv instead of the login screen's scan button; both
		// end up filling gateway_et.
		GatewayBindingActivity bind = open(GatewayBindingActivity.class, new Intent().putExtra("state", "2"));
		scan(bind, R.id.more_tv, "A1B2C3D4E5F60003");
		assertEquals("A1B2C3D4E5F60003", text(bind, R.id.gateway_et));
	}
}
