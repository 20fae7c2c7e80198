/*
 * Drives adding devices and managing gateways as user 1 through HomeJobsBase's helpers. Pairing
 * runs from a room's My devices list through DeviceInitialActivity, DeviceConnectActivity's
 * countdown and DeviceConnectSateActivity to DeviceAddActivity and the binding screens. QR binding
 * runs through CaptureActivity's scan to DeviceAddActivity. The tests check the requests the cloud
 * received, with sent(type, field) reading one field, sometimes through a dotted path. They check
 * the rows the lists show after back(...) returns from the screens that were started. The main
 * looper is advanced with idleFor to drive the pairing countdown.
 */
package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.zxing.activity.CaptureActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding devices to a room (through the gateway's pairing or by a device's QR code) and the gateway list, as
 * user 1 (13800000001) does them; the stand-in's gateway finds the devices waiting in its "NewDevices".
 */
public class DeviceAddJobsTest extends HomeJobsBase {
	/** The first pairing screen, started for the device list's result */
	private ActivityController<DeviceInitialActivity> initial;

	@Before
	public void allowCamera() {
		// Runs before each test, so screens that check the camera permission, such as the QR
		// scanner, find it granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** 添加设备 on a room's device list, up to the pairing screen */
	private ActivityController<DeviceConnectActivity> pair(Activity devices) throws Exception {
		// 添加设备 in the more menu starts DeviceInitialActivity. Its controller is kept in initial so
		// back can later hand the pairing chain's result to the devices screen.
		devices.findViewById(R.id.more_tv).performClick();
		menu("添加设备");
		waitStarted(devices);
		initial = next(devices, DeviceInitialActivity.class);
		initial.get().findViewById(R.id.next_bt).performClick();
		return next(initial.get(), DeviceConnectActivity.class);
	}

	/**
	 * The row's tick drawable: select_pressed for the chosen gateway, select_box for the others.
	 */
	private static int selection(View row) {
		return icon(row, R.id.state_img);
	}

	@Test
	public void addDevicePairsNamesAndBindsAChannel() throws Exception {
		ActivityController<MineDeviceActivity> devices = myDevices("客厅");
		DeviceConnectActivity connect = pair(devices.get()).get();
		// The AddDevice request names the chosen gateway's serial.
		assertEquals("A1B2C3D4E5F60001", sent("AddDevice", "GatewaySeq"));
		// a countdown of 60 seconds
		int left = Integer.parseInt(text(connect, R.id.time));
		// One second of the main looper lowers the count by exactly one, so the countdown ticks
		// once per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(left - 1, Integer.parseInt(text(connect, R.id.time)));
		// the gateway finds the waiting two-way panel
		waitStarted(connect);
		DeviceConnectSateActivity state = next(connect, DeviceConnectSateActivity.class).get();
		assertEquals("连接成功! 添加设备信息", text(state, R.id.state_tv) + " " + text(state, R.id.state_bt));
		// One NetworkingFailure request is awaited here after success, as after the timeout below.
		waitFor("NetworkingFailure", 1);

		state.findViewById(R.id.state_bt).performClick();
		DeviceAddActivity add = next(state, DeviceAddActivity.class).get();
		// The three labels are joined to check room, device type and button text at once; this
		// panel type hides the icon row.
		assertEquals("客厅 二路开关面板 保存并绑定通道号", text(add, R.id.room_tv) + " " + text(add, R.id.type_tv) + " " + text(add, R.id.tv1));
		assertEquals(View.GONE, add.findViewById(R.id.icon_rl).getVisibility());
		// The name is checked in order: an empty name, then "Hall", which is not Chinese, and only
		// then 走廊 passes.
		add.findViewById(R.id.channel_rl).performClick();
		assertEquals("名称不能为空!", toast());
		type(add, R.id.name_et, "Hall");
		add.findViewById(R.id.channel_rl).performClick();
		assertEquals("名称必须为中文!", toast());
		type(add, R.id.name_et, "走廊");
		add.findViewById(R.id.channel_rl).performClick();
		waitStarted(add);
		// The dotted paths read nested fields: the panel's MAC and room id 1, the room opened
		// here.
		assertEquals("00124B0001B20102 1", sent("BindingDevice", "DeviceInfo.DeviceMac") + " " + sent("BindingDevice", "DeviceInfo.RoomId"));

		// its first channel, then the list of bound channels
		BindingAddActivity bind = next(add, BindingAddActivity.class).get();
		bind.findViewById(R.id.channel_rl).performClick();
		choose("1号通道");
		type(bind, R.id.device_name, "走廊灯");
		bind.findViewById(R.id.keep_bt).performClick();
		waitStarted(bind);
		DeviceBindingActivity channels = next(bind, DeviceBindingActivity.class).get();
		waitRows(rows(channels.getWindow().getDecorView(), R.id.recyclerview), R.id.binding_tv, "走廊灯");
		// complete_bt shows up only after the new channel 走廊灯 is listed among the bound channels.
		channels.findViewById(R.id.complete_bt).performClick();

		// back on the room's devices (the pairing screens were started for its result)
		back(devices, initial, true);
		ListView list = list(devices.get());
		waitUntil(() -> row(list, "走廊") != null);
	}

	@Test
	public void pairingTimeoutOrRefusalOffersToReconnect() throws Exception {
		MineDeviceActivity devices = myDevices("客厅").get();
		// no gateway chosen
		String chosen = SPUtils.getValue(devices, "GatewaySeq", "");
		SPUtils.putValue(devices, "GatewaySeq", "");
		devices.findViewById(R.id.more_tv).performClick();
		menu("添加设备");
		assertEquals("请选择网关", toast());
		SPUtils.putValue(devices, "GatewaySeq", chosen);

		// nothing answers within the 60 seconds
		DeviceConnectActivity connect = pair(devices).get();
		waitFor("AddDevice", 1);
		// Sixty seconds of looper time run the countdown out with no device reported, so the state
		// screen shows failure and offers to reconnect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		DeviceConnectSateActivity state = next(connect, DeviceConnectSateActivity.class).get();
		assertEquals("连接失败! 重新连接", text(state, R.id.state_tv) + " " + text(state, R.id.state_bt));
		waitFor("NetworkingFailure", 1);

		// again, and the gateway finds no new device
		synchronized (cloud) {
			// NewDevices is replaced by an empty array under cloud's lock, so the retry finds
			// nothing.
			cloud.data.add("NewDevices", new JsonArray());
		}
		state.findViewById(R.id.state_bt).performClick();
		DeviceConnectActivity again = next(state, DeviceConnectActivity.class).get();
		waitStarted(again);
		// The second failure comes without idling the looper.
		assertEquals("连接失败!", text(next(again, DeviceConnectSateActivity.class).get(), R.id.state_tv));
		// One AddDevice request per attempt, two in all.
		assertEquals(2, received("AddDevice").size());
	}

	@Test
	public void bindByQrCode() throws Exception {
		ActivityController<MineDeviceActivity> devices = myDevices("客厅");
		devices.get().findViewById(R.id.more_tv).performClick();
		menu("绑定设备");
		ActivityController<CaptureActivity> capture = next(devices.get(), CaptureActivity.class);
		// a device that is in the home already: refused, the camera goes on scanning
		scan(capture.get(), "00124B0001A10101");
		waitToast("该设备已添加！");
		assertFalse(capture.get().isFinishing());
		scan(capture.get(), "00124B0001B20305");
		waitStarted(capture.get());
		DeviceAddActivity add = next(capture.get(), DeviceAddActivity.class).get();
		assertEquals("光照度传感器", text(add, R.id.type_tv));
		// A light sensor has no channel row; keep_bt binds its channel straight from this screen
		// with the chosen icon and name.
		assertEquals(View.GONE, add.findViewById(R.id.channel_rl).getVisibility());
		add.findViewById(R.id.icon_rl).performClick();
		pickIcon(7);
		// Icon 7 shows R.drawable.sensor and is sent as "sensor".
		assertEquals(R.drawable.sensor, icon(add.getWindow().getDecorView(), R.id.img));
		type(add, R.id.name_et, "阳台光照");
		add.findViewById(R.id.keep_bt).performClick();
		waitFinished(add);
		assertEquals("sensor 阳台光照", sent("BindingChannel", "ChannelInfos.AppChannelIcon") + " "
				+ sent("BindingChannel", "ChannelInfos.ChannelName"));

		back(devices, capture, true);
		ListView list = list(devices.get());
		waitUntil(() -> row(list, "阳台光照") != null);
	}

	/** A multi-way switch module shows the icon row: its channel is bound with the chosen icon */
	@Test
	public void bindAMultiWaySwitchModuleByQrCode() throws Exception {
		// Adds a waiting 010E module to NewDevices under cloud's lock, so the scan of its MAC
		// finds it.
		synchronized (cloud) {
			JsonObject module = new JsonObject();
			module.addProperty("DeviceType", "010E");
			module.addProperty("DeviceMac", "00124B0001B2010E");
			cloud.list("NewDevices").add(module);
		}
		ActivityController<MineDeviceActivity> devices = myDevices("客厅");
		devices.get().findViewById(R.id.more_tv).performClick();
		menu("绑定设备");
		CaptureActivity capture = next(devices.get(), CaptureActivity.class).get();
		scan(capture, "00124B0001B2010E");
		waitStarted(capture);
		DeviceAddActivity add = next(capture, DeviceAddActivity.class).get();
		add.findViewById(R.id.icon_rl).performClick();
		pickIcon(7);
		type(add, R.id.name_et, "走廊开关");
		add.findViewById(R.id.keep_bt).performClick();
		waitFinished(add);
		// DeviceMac is read at the top of BindingChannel, the icon inside ChannelInfos.
		assertEquals("00124B0001B2010E sensor", sent("BindingChannel", "DeviceMac") + " "
				+ sent("BindingChannel", "ChannelInfos.AppChannelIcon"));
	}

	@Test
	public void gatewaysChooseRenameDeleteAndBind() throws Exception {
		MainActivity main = logIn();
		ActivityController<MineGatewayActivity> gateways = fromMine(main, R.id.gateway_tv, MineGatewayActivity.class);
		ListView list = (ListView) gateways.get().findViewById(R.id.gateway_lv);
		waitRows(list, R.id.device_tv, "客厅网关,卧室网关");
		assertEquals(R.drawable.select_pressed, selection(row(list, "客厅网关")));
		assertEquals(R.drawable.select_box, selection(row(list, "卧室网关")));
		tap(row(list, "卧室网关"));
		assertEquals(R.drawable.select_pressed, selection(row(list, "卧室网关")));
		assertEquals(R.drawable.select_box, selection(row(list, "客厅网关")));
		// Tapping a row moves the tick and stores that gateway's serial in GatewaySeq.
		assertEquals("A1B2C3D4E5F60002", SPUtils.getValue(main, "GatewaySeq", ""));

		// slide: rename
		slide(row(list, "卧室网关"));
		row(list, "卧室网关").findViewById(R.id.edit_tv).performClick();
		ActivityController<GatewayBindingActivity> edit = next(gateways.get(), GatewayBindingActivity.class);
		assertEquals("修改网关", text(edit.get(), R.id.title));
		type(edit.get(), R.id.gateway_name, "");
		edit.get().findViewById(R.id.binding_bt).performClick();
		assertEquals("网关名称不能为空！", toast());
		type(edit.get(), R.id.gateway_name, "主卧网关");
		edit.get().findViewById(R.id.binding_bt).performClick();
		waitFinished(edit.get());
		back(gateways, edit, true);
		waitRows(list, R.id.device_tv, "客厅网关,主卧网关");
		// 2002 is the id of the renamed gateway, formerly 卧室网关.
		assertEquals("2002", sent("UpdateGateway", "GatewayId"));

		// slide: delete the chosen one, which is chosen no more
		slide(row(list, "主卧网关"));
		synchronized (cloud) {
			row(list, "主卧网关").findViewById(R.id.delete_tv).performClick();
			// no row keeps the tick while the list is asked for again
			assertEquals(R.drawable.select_box, selection(row(list, "主卧网关")));
		}
		waitRows(list, R.id.device_tv, "客厅网关");
		// Deleting the chosen gateway clears GatewaySeq to an empty string; the tap below chooses
		// 客厅网关 again.
		assertEquals("", SPUtils.getValue(main, "GatewaySeq", ""));
		tap(row(list, "客厅网关"));

		// 绑定网关: the empty fields, then a sub gateway with a scanned serial
		gateways.get().findViewById(R.id.more_tv).performClick();
		ActivityController<GatewayBindingActivity> bind = next(gateways.get(), GatewayBindingActivity.class);
		GatewayBindingActivity screen = bind.get();
		waitFor("GetGateway", 4);
		// The binding checks run in order: name, then serial, then the account type.
		screen.findViewById(R.id.binding_bt).performClick();
		assertEquals("网关名称不能为空！", toast());
		type(screen, R.id.gateway_name, "书房网关");
		screen.findViewById(R.id.binding_bt).performClick();
		assertEquals("网关序列号不能为空！", toast());
		screen.findViewById(R.id.more_tv).performClick();
		ActivityController<CaptureActivity> capture = next(screen, CaptureActivity.class);
		scan(capture.get(), "A1B2C3D4E5F60003");
		waitFinished(capture.get());
		back(bind, capture, true);
		// The scanned serial comes back as the scanner's result and fills gateway_et.
		assertEquals("A1B2C3D4E5F60003", text(screen, R.id.gateway_et));
		screen.findViewById(R.id.binding_bt).performClick();
		assertEquals("请选择网关账号类型！", toast());
		screen.findViewById(R.id.gateway_rl).performClick();
		// a main gateway is bound already: only a sub gateway is offered
		assertNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "主网关"));
		choose("子网关");
		screen.findViewById(R.id.binding_bt).performClick();
		waitFinished(screen);
		// Level "1" is sent for a sub gateway; the login test below sends "0" for a main one.
		assertEquals("1", sent("BindingGateway", "Level"));
		back(gateways, bind, true);
		waitRows(list, R.id.device_tv, "客厅网关,书房网关");

		// the chosen gateway stays chosen: 添加设备 goes on to pairing
		assertEquals(R.drawable.select_pressed, selection(row(list, "客厅网关")));
		// Binding the new gateway left GatewaySeq on 客厅网关's serial, so pairing is reached without
		// choosing again.
		assertEquals("A1B2C3D4E5F60001", SPUtils.getValue(main, "GatewaySeq", ""));
		ActivityController<MineRoomActivity> rooms = fromMine(main, R.id.device_tv, MineRoomActivity.class);
		row(roomGrid(rooms.get()), "客厅").performClick();
		pair(next(rooms.get(), MineDeviceActivity.class).get());
	}

	@Test
	public void aGatewayLoginBindsItselfAndIsTheChosenGateway() throws Exception {
		GatewayLoginActivity login = Robolectric.buildActivity(GatewayLoginActivity.class,
				new Intent().putExtra("title", "网关登录")).setup().get();
		type(login, R.id.ip_et, "127.0.0.1");
		type(login, R.id.gateway_et, "A1B2C3D4E5F60003");
		login.findViewById(R.id.login_bt).performClick();
		waitStarted(login);
		MainActivity main = next(login, MainActivity.class).get();
		ListView list = (ListView) fromMine(main, R.id.gateway_tv, MineGatewayActivity.class).get().findViewById(R.id.gateway_lv);
		// a gateway not yet set up has no gateways: it binds itself as the main gateway, named by its serial
		waitRows(list, R.id.device_tv, "A1B2C3D4E5F60003");
		assertEquals("0", sent("BindingGateway", "Level"));
		assertEquals("A1B2C3D4E5F60003", SPUtils.getValue(main, "GatewaySeq", ""));
		assertEquals(R.drawable.select_pressed, selection(row(list, "A1B2C3D4E5F60003")));
		// The gateway bound by the login has no delete button in its row.
		assertEquals(View.GONE, row(list, "A1B2C3D4E5F60003").findViewById(R.id.delete_tv).getVisibility());
	}
}
