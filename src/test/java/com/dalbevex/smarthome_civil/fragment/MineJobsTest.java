/*
 * Drives the main screen and its "mine" tab against the cloud. Each test signs in through
 * AccountJobsTest.signIn and reuses that class's helpers to click, type, press dialog buttons and
 * wait for dialogs and toasts. TABS and FRAGMENTS are parallel tables indexed by tab, so the tab
 * test can check that one click shows the right fragment and highlights only that tab's icon and
 * title. The other tests read back what the cloud got, through requests by path and received by
 * command name, to confirm sign-out, sync, update download, feedback, sub-account changes and the
 * avatar upload. The version test changes a system property and ConstantUtil.PATH and restores
 * both in finally.
 */
package com.dalbevex.smarthome_civil.fragment;

import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.button;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.click;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.controller;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.next;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.open;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.press;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.signIn;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.text;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.type;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.waitDialog;
import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.StandInTestBase;
import com.dalbevex.smarthome_civil.activity.AccountJobsTest;
import com.dalbevex.smarthome_civil.activity.GatewayLoginActivity;
import com.dalbevex.smarthome_civil.activity.LoginActivity;
import com.dalbevex.smarthome_civil.activity.MainActivity;
import com.dalbevex.smarthome_civil.activity.MineAboutActivity;
import com.dalbevex.smarthome_civil.activity.MineAccountActivity;
import com.dalbevex.smarthome_civil.activity.MineInfoActivity;
import com.dalbevex.smarthome_civil.activity.MineOpinionActivity;
import com.dalbevex.smarthome_civil.activity.VoiceActivity;
import com.dalbevex.smarthome_civil.bean.GetSubUserInfo;
import com.dalbevex.smarthome_civil.socket.ConstantUtil;
import com.dalbevex.smarthome_civil.socket.SocketUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * 主页与“我的”页的工作：切换四个页签、语音、返回键退出、我的页按账号显示、退出登录、同步、
 * 应用更新、意见反馈、子账号、关于与头像，对着替身云端。
 */
public class MineJobsTest extends StandInTestBase {
	/**
	 * Each row is one tab: its clickable layout, its icon view, its title view, the drawable shown
	 * when selected and the drawable shown otherwise. Row order matches FRAGMENTS.
	 */
	private static final int[][] TABS = {
			{ R.id.room_ll, R.id.room_icon, R.id.room_title, R.drawable.icon_home_pressed, R.drawable.icon_home_default },
			{ R.id.device_ll, R.id.device_icon, R.id.device_title, R.drawable.equipment_icon_pressed, R.drawable.equipment_icon_defult },
			{ R.id.scene_ll, R.id.scene_icon, R.id.scene_title, R.drawable.icon_scene_pressed, R.drawable.icon_scene_default },
			{ R.id.mine_ll, R.id.mine_icon, R.id.mine_title, R.drawable.icon_me_pressed, R.drawable.icon_me_default } };
	private static final Class<?>[] FRAGMENTS = { RoomFragment.class, DeviceFragment.class, SceneFragment.class, MineFragment.class };

	/**
	 * Returns the fragment now in the content container, or null when there is none.
	 */
	private static Object shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void tabsVoiceAndBackTwiceToLeave() throws Exception {
		MainActivity main = signIn("13800000001", "123456");
		assertTrue(shown(main) instanceof RoomFragment);
		// Visits the other three tabs and ends on rooms, so every tab is reached by a click,
		// including the one shown at sign-in.
		for (int t : new int[] { 1, 2, 3, 0 }) {
			click(main, TABS[t][0]);
			assertEquals(FRAGMENTS[t], shown(main).getClass());
			for (int i = 0; i < TABS.length; i++) {
				ImageView icon = (ImageView) main.findViewById(TABS[i][1]);
				// The selected tab must show its pressed drawable (column 3) and every other tab
				// its default one (column 4); the title colour follows the same rule.
				assertEquals(i == t ? TABS[i][3] : TABS[i][4], shadowOf(icon.getDrawable()).getCreatedFromResId());
				assertEquals(main.getResources().getColor(i == t ? R.color.selected : R.color.unselected),
						((TextView) main.findViewById(TABS[i][2])).getCurrentTextColor());
			}
			// the tab's view made again (detached and attached, as from a back stack) comes back
			Fragment tab = (Fragment) shown(main);
			// commitNow runs each transaction at once, so the detach drops the view and the attach
			// builds it again before the null check.
			main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
			main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
			assertNotNull(tab.getView());
		}
		click(main, R.id.voice);
		next(main, VoiceActivity.class);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns and leaves the screen open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2秒内再按一次：关闭并结束进程（这里拦下 System.exit）
		SecurityManager refuseExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(refuseExit);
		String exit = null;
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
		// Status 0 means a normal exit was requested. Because the exit call threw, the screen must
		// have been finished before it.
		assertEquals("exit 0", exit);
		assertTrue(main.isFinishing());
	}

	private static void mine(MainActivity main) {
		click(main, R.id.mine_ll);
		assertTrue(shown(main) instanceof MineFragment);
	}

	private static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	private List<JsonObject> requests(String path) {
		return AccountJobsTest.requests(cloud, path);
	}

	@Test
	public void mineTabShowsTheAccountAndSignsOut() throws Exception {
		// The avatar address points at the local HTTP port, so loading the image shows up in
		// requests.
		String avatar = "http://127.0.0.1:" + HTTP_PORT + "/smartHome_civilian/upload/1-avatar.jpg";
		cloud.data.getAsJsonArray("Users").get(0).getAsJsonObject().addProperty("appProfileImg", avatar);
		MainActivity main = signIn("13800000001", "123456");
		mine(main);
		assertEquals("13800000001", text(main, R.id.phone_tv));
		// 头像经 Glide 从登录应答中的地址加载
		waitUntil(() -> !requests("/upload/1-avatar.jpg").isEmpty());
		for (int id : new int[] { R.id.account_tv, R.id.opinion_tv, R.id.other_tv }) {
			assertEquals(View.VISIBLE, visibility(main, id));
		}
		assertEquals(View.GONE, visibility(main, R.id.camera_tv));

		// Taken before signing out, so the closed check applies to the very socket that was open.
		Socket socket = SocketUtils.mSocket.get();
		click(main, R.id.signout);
		press(waitDialog("是否退出登陆？"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(socket.isClosed());
		assertTrue(main.isFinishing());
		next(main, LoginActivity.class);

		// 子账号：标题带“子账号：”，没有账号管理
		MainActivity sub = signIn("13800000003", "123456");
		mine(sub);
		assertEquals("子账号：13800000003", text(sub, R.id.phone_tv));
		assertEquals(View.GONE, visibility(sub, R.id.account_tv));
		assertEquals(View.VISIBLE, visibility(sub, R.id.opinion_tv));

		// 网关登录：显示网关序列号，没有账号、反馈和其他设备
		GatewayLoginActivity gateway = open(GatewayLoginActivity.class, new Intent());
		type(gateway, R.id.ip_et, "127.0.0.1");
		type(gateway, R.id.gateway_et, "A1B2C3D4E5F60001");
		click(gateway, R.id.login_bt);
		waitUntil(() -> gateway.isFinishing());
		MainActivity local = next(gateway, MainActivity.class);
		mine(local);
		assertEquals("A1B2C3D4E5F60001", text(local, R.id.phone_tv));
		for (int id : new int[] { R.id.account_tv, R.id.opinion_tv, R.id.other_tv, R.id.camera_tv }) {
			assertEquals(View.GONE, visibility(local, id));
		}
	}

	@Test
	public void syncNowEndsWithSynchronizationEnd() throws Exception {
		MainActivity main = signIn("13800000001", "123456");
		mine(main);
		click(main, R.id.synchro_tv);
		Dialog ask = waitDialog("现在同步数据？");
		assertEquals("现在同步", button(ask, DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		waitDialog("数据同步中");
		waitToast("同步成功");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("A1B2C3D4E5F60001", received("StartSynchronization").get(0).get("MainGatewaySeq").getAsString());

		// 退出后没有网关的用户登录再同步：应用仍发上一个用户的主网关，云端拒绝
		click(main, R.id.signout);
		press(waitDialog("是否退出登陆？"), DialogInterface.BUTTON_POSITIVE);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.acount_et, "13800000002");
		type(login, R.id.password_et, "123456");
		click(login, R.id.land_bt);
		press(waitDialog("是否绑定网关"), DialogInterface.BUTTON_NEGATIVE);
		MainActivity other = next(login, MainActivity.class);
		mine(other);
		click(other, R.id.synchro_tv);
		press(waitDialog("现在同步数据？"), DialogInterface.BUTTON_POSITIVE);
		waitToast("网关不存在！");
		assertEquals("A1B2C3D4E5F60001", received("StartSynchronization").get(1).get("MainGatewaySeq").getAsString());
	}

	/** 用户回答最近一次权限请求，系统把结果交给页面；返回所请求的权限 */
	private static String answer(Activity screen, int result) {
		// The shadow records the activity's last permission request, with its request code and
		// permission names.
		ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
		// 系统的权限页收下了请求
		shadowOf(screen).clearNextStartedActivities();
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ask.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result });
		// dispatchRequestPermissionsResult is not public, so reflection reaches it. Routing the
		// answer through it delivers the result the way the framework does, rather than calling
		// onRequestPermissionsResult directly.
		ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, ask.requestCode), ClassParameter.from(Intent.class, data));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns only the first permission, matching the single result that was sent.
		return ask.requestedPermissions[0];
	}

	@Test
	public void newVersionIsDownloadedAndInstalledOnceStorageIsAllowed() throws Exception {
		// Set before sign-in because the mine tab must report a newer version (update_tv below);
		// it is cleared in finally so later tests keep the default.
		System.setProperty("standin.app.version", "2.0");
		String path = ConstantUtil.PATH;
		try {
			MainActivity main = signIn("13800000001", "123456");
			mine(main);
			waitUntil(() -> "有新版本".equals(text(main, R.id.update_tv)));
			click(main, R.id.version_rl);
			assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answer(main, PackageManager.PERMISSION_DENIED));
			assertEquals("访问被拒绝！", ShadowToast.getTextOfLatestToast());
			// 下载失败：进度框关闭并提示
			ConstantUtil.PATH = "http://127.0.0.1:1/apiv1/app/install";
			click(main, R.id.version_rl);
			answer(main, PackageManager.PERMISSION_GRANTED);
			press(waitDialog("检查到有最新版本,是否更新？"), DialogInterface.BUTTON_POSITIVE);
			// Taken right after confirming, so it is the download's dialog, which must be closed
			// once the failure toast appears.
			Dialog failed = ShadowDialog.getLatestDialog();
			waitToast("下载失败！");
			assertFalse(failed.isShowing());
			ConstantUtil.PATH = path;
			click(main, R.id.version_rl);
			answer(main, PackageManager.PERMISSION_GRANTED);
			press(waitDialog("检查到有最新版本,是否更新？"), DialogInterface.BUTTON_POSITIVE);
			// 下载的进度框（之后别的加载框可能盖在上面）
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
			assertEquals(100, progress.getProgress());
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The APK saved in external storage is handed over as a file provider content URI, not
			// a file path.
			assertEquals("content://com.dalbevex.smarthome_civil.fileprovider/external/SmartHome_civil.apk",
					install.getData().toString());
			assertTrue(new File(Environment.getExternalStorageDirectory(), "SmartHome_civil.apk").length() > 0);
			// Exactly one request reached the install path, because the failed attempt went to
			// port 1.
			assertEquals(1, requests("/apiv1/app/install").size());
		} finally {
			System.clearProperty("standin.app.version");
			ConstantUtil.PATH = path;
		}
	}

	@Test
	public void sameVersionIsAlreadyTheLatest() throws Exception {
		MainActivity main = signIn("13800000001", "123456");
		mine(main);
		waitUntil(() -> "当前已是最新版本".equals(text(main, R.id.update_tv)));
		click(main, R.id.version_rl);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		// Being already up to date means no storage permission is ever asked for.
		assertEquals(null, shadowOf(main).getLastRequestedPermission());
	}

	@Test
	public void feedbackReachesTheCloud() throws Exception {
		MainActivity main = signIn("13800000001", "123456");
		mine(main);
		click(main, R.id.opinion_tv);
		MineOpinionActivity opinion = next(main, MineOpinionActivity.class);
		click(opinion, R.id.submit_bt);
		assertEquals("请先填写您的反馈意见！", ShadowToast.getTextOfLatestToast());
		type(opinion, R.id.opinion_et, "希望支持更多的传感器");
		// The counter shows the characters left out of 200: the ten characters typed leave 190.
		assertEquals("190/200", text(opinion, R.id.number_tv));
		click(opinion, R.id.submit_bt);
		// Waiting for the screen to finish lets the submission complete before the toast and the
		// request are checked.
		waitUntil(() -> opinion.isFinishing());
		assertEquals("意见反馈成功，感谢您的支持！", ShadowToast.getTextOfLatestToast());
		JsonObject sent = requests("/api/suggestionFeedback/add").get(0);
		assertEquals("1", sent.get("userId").getAsString());
		assertEquals("希望支持更多的传感器", sent.get("content").getAsString());
	}

	/** 子账号列表中的手机号 */
	private static List<String> rows(MineAccountActivity screen) {
		List<String> out = new ArrayList<String>();
		ListView list = (ListView) screen.findViewById(R.id.gateway_lv);
		// The visibility test sits in the loop condition, so a hidden list yields an empty result
		// whatever its adapter holds.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
			out.add(((GetSubUserInfo.SubUserBean) list.getAdapter().getItem(i)).getPhone());
		}
		return out;
	}

	/** 在“添加账号”对话框中输入账号和密码并确定 */
	private static void addSubUser(MineAccountActivity screen, String phone, String password) throws Exception {
		click(screen, R.id.more_tv);
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<EditText> fields = new ArrayList<EditText>();
		collect(dialog.getWindow().getDecorView(), fields);
		// Fields are gathered in view-tree order, so the first is taken as the account and the
		// second as the password; an empty string submits an empty field.
		fields.get(0).setText(phone);
		fields.get(1).setText(password);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static void collect(View view, List<EditText> into) {
		if (view instanceof EditText) {
			into.add((EditText) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), into);
		}
	}

	@Test
	public void subAccountsAreListedAddedAndDeleted() throws Exception {
		MainActivity main = signIn("13800000001", "123456");
		mine(main);
		click(main, R.id.account_tv);
		MineAccountActivity screen = next(main, MineAccountActivity.class);
		waitUntil(() -> rows(screen).equals(Arrays.asList("13800000003")));

		// Each row holds an account, a password and the refusal toast expected for them: empty
		// account, empty password, or an account that already exists.
		String[][] refused = { { "", "654321", "账号不能为空！" }, { "13900000011", "", "密码不能为空！" },
				{ "13800000002", "654321", "该账号已存在！" } };
		for (String[] r : refused) {
			addSubUser(screen, r[0], r[1]);
			waitToast(r[2]);
		}
		addSubUser(screen, "13900000011", "654321");
		// None of the three refused tries added a row, so the valid one is the only new entry.
		waitUntil(() -> rows(screen).equals(Arrays.asList("13800000003", "13900000011")));

		// 侧滑菜单的删除：确认后从列表中消失
		ListView list = (ListView) screen.findViewById(R.id.gateway_lv);
		// Builds a fresh row view for position 0 (13800000003) straight from the adapter, so its
		// delete button can be clicked without any swipe.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.delete_tv).performClick();
		press(waitDialog("是否确定删除此子账号?"), DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> rows(screen).equals(Arrays.asList("13900000011")));
		assertEquals("1", received("DeleteSubUser").get(0).get("ParentId").getAsString());

		// 新的子账号可以登录，看到子账号的标题
		MainActivity sub = signIn("13900000011", "654321");
		mine(sub);
		assertEquals("子账号：13900000011", text(sub, R.id.phone_tv));
		assertEquals(View.GONE, visibility(sub, R.id.account_tv));
	}

	@Test
	public void aboutAndANewAvatar() throws Exception {
		MainActivity main = signIn("13800000001", "123456");
		mine(main);
		click(main, R.id.aboutus_tv);
		MineAboutActivity about = next(main, MineAboutActivity.class);
		assertEquals("关于我们", text(about, R.id.title));
		assertEquals(main.getString(R.string.app_name), text(about, R.id.name_tv));
		assertEquals("版本号  V1.0", text(about, R.id.version_tv));

		click(main, R.id.top_icon);
		MineInfoActivity info = next(main, MineInfoActivity.class);
		assertEquals("13800000001", text(info, R.id.phone_tv));
		click(info, R.id.head_rl);
		// The head row asks for a picture through a content picker; its request intent is answered
		// below with the picture URI.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		// A few bytes are registered as the content behind the picked URI, so the screen has
		// something to read and upload.
		shadowOf(info.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		waitToast("头像修改成功！");
		assertEquals("1", requests("/api/user/updateImage").get(0).get("userId").getAsString());
		// After the upload, the application holds the new avatar address, which must lie under the
		// local upload path.
		String address = MyApplication.getProfileImg();
		assertTrue(address.startsWith("http://127.0.0.1:" + HTTP_PORT + "/smartHome_civilian/upload/"));

		// 回到我的页：头像从新地址加载
		String path = Uri.parse(address).getPath();
		int before = requests(path).size();
		// Pausing and resuming brings the main screen back to the foreground. A request count
		// above the earlier one shows the avatar was fetched again from its new address.
		controller(main).pause().resume();
		waitUntil(() -> requests(path).size() > before);
	}
}
