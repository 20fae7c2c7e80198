/*
 * Drives the Mine tab's management screens through Robolectric as a user would. Each test logs in
 * afresh through HomeJobsBase and walks to a screen. It then types, taps, slides rows and answers
 * dialogs, and checks both what the screen shows and the last request of each type the backend
 * received. next() builds a child screen from the last intent its parent started. back() destroys
 * that child, optionally hands its result to the parent, then resumes the parent. Anything that
 * waits on a reply is polled with waitToast, waitFinished or waitRows rather than asserted at
 * once.
 */
package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dalbevex.smarthome_civil.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The management screens of the Mine tab (区域管理): rooms, a room's devices, a device's channels or groups, and
 * the RFID door's password, as user 1 (13800000001) uses them against the stand-in's home.
 */
public class DeviceManageJobsTest extends HomeJobsBase {

	/**
	 * Covers the room grid's add, rename and delete paths, including the screen's own name checks,
	 * the backend's refusals, and the icon sent with each request.
	 */
	@Test
	public void myRoomsAddRenameAndDelete() throws Exception {
		ActivityController<MineRoomActivity> rooms = myRooms();
		RecyclerView grid = roomGrid(rooms.get());
		// texts() lays the grid out at 480 by 10000 pixels first, so every room has a child view
		// and the joined names follow adapter order.
		assertEquals("客厅,卧室", texts(grid, R.id.name_tv));

		// add: the screen's own refusals, the stand-in's with the bathroom icon shown at start, then a room with
		// the study icon
		rooms.get().findViewById(R.id.add).performClick();
		ActivityController<RoomAddActivity> add = next(rooms.get(), RoomAddActivity.class);
		RoomAddActivity a = add.get();
		assertEquals("添加房间", text(a, R.id.title));
		// The first save is a plain performClick. Later saves go through click(), which first
		// idles the main looper two seconds so the double-tap guard lets them count.
		a.findViewById(R.id.keep_tv).performClick();
		assertEquals("房间名称不能为空", toast());
		type(a, R.id.room_name, "书房#");
		click(a, R.id.keep_tv);
		assertEquals("房间名称不能为特殊字符", toast());
		// Before any pick the screen shows the bathroom icon, and the refused request below
		// confirms it was sent as bathroom.
		assertEquals(R.drawable.icon_bathroom, icon(a.getWindow().getDecorView(), R.id.room_img));
		type(a, R.id.room_name, "客厅");
		click(a, R.id.keep_tv);
		// The duplicate name is refused by the backend's reply, so the toast is polled for rather
		// than read at once.
		waitToast("房间名称已存在！");
		assertEquals("bathroom", sent("AddRoom", "AppRoomIcon"));
		a.findViewById(R.id.img_rl).performClick();
		// Grid position 4 is the study icon, which the saved request sends as study.
		pickIcon(4);
		assertEquals(R.drawable.icon_study, icon(a.getWindow().getDecorView(), R.id.room_img));
		type(a, R.id.room_name, "书房");
		click(a, R.id.keep_tv);
		waitFinished(a);
		assertEquals("study", sent("AddRoom", "AppRoomIcon"));
		// The rooms screen gets the editor's result here, and the grid is then polled until the
		// new room appears last.
		back(rooms, add, true);
		waitRows(grid, R.id.name_tv, "客厅,卧室,书房");

		// edit mode: the bedroom renamed, with the child's-room icon
		rooms.get().findViewById(R.id.edit_tv).performClick();
		// Edit mode shows each row's delete button; row() returns the first child view containing
		// the text.
		assertEquals(View.VISIBLE, row(grid, "卧室").findViewById(R.id.delete).getVisibility());
		row(grid, "卧室").performClick();
		ActivityController<RoomAddActivity> edit = next(rooms.get(), RoomAddActivity.class);
		RoomAddActivity e = edit.get();
		assertEquals("修改房间", text(e, R.id.title));
		assertEquals("卧室", text(e, R.id.room_name));
		type(e, R.id.room_name, "主卧");
		e.findViewById(R.id.img_rl).performClick();
		pickIcon(7);
		// the screen goes to the background and back before the save
		edit.pause().resume();
		e.findViewById(R.id.keep_tv).performClick();
		waitFinished(e);
		// Id 2, the new name and childroom are joined so one assertion proves the name and icon
		// chosen before the pause and resume were still sent.
		assertEquals("2 主卧 childroom", sent("UpdateRoom", "RoomId") + " " + sent("UpdateRoom", "RoomNewName") + " "
				+ sent("UpdateRoom", "AppRoomIcon"));
		back(rooms, edit, true);
		waitRows(grid, R.id.name_tv, "客厅,主卧,书房");
		assertEquals(R.drawable.icon_childroom, icon(row(grid, "主卧"), R.id.icon));

		// delete after the confirm dialog; a room that still has devices is refused
		rooms.get().findViewById(R.id.edit_tv).performClick();
		// The living room still holds devices, so the backend refuses the delete even after it is
		// confirmed.
		row(grid, "客厅").findViewById(R.id.delete).performClick();
		choose("是");
		waitToast("该房间下还有设备，请先删除设备！");
		row(grid, "书房").findViewById(R.id.delete).performClick();
		assertEquals("是否确定删除此房间?", dialogMessage());
		// Answering no sends nothing: the only DeleteRoom request so far is the refused
		// living-room one.
		choose("否");
		assertEquals(1, received("DeleteRoom").size());
		row(grid, "书房").findViewById(R.id.delete).performClick();
		choose("是");
		waitRows(grid, R.id.name_tv, "客厅,主卧");
		assertEquals("书房", sent("DeleteRoom", "RoomName"));
		rooms.get().findViewById(R.id.cancel_tv).performClick();
		assertEquals(View.GONE, row(grid, "客厅").findViewById(R.id.delete).getVisibility());
	}

	/**
	 * Covers deleting a device through its row's slide menu, and which screen each kind of device
	 * row opens.
	 */
	@Test
	public void myDevicesDeleteAndOpenInManagement() throws Exception {
		MineDeviceActivity devices = myDevices("卧室").get();
		ListView list = list(devices);
		assertEquals("卧室", text(devices, R.id.title));
		assertEquals("卧室三路开关,彩灯,PM10,温湿度传感器,求助按钮,能耗,水阀", texts(list, R.id.device_tv));

		// slide a row, delete it after the dialog: the list is asked again
		slide(row(list, "PM10"));
		row(list, "PM10").findViewById(R.id.delete_tv).performClick();
		assertEquals("是否确定删除此设备?", dialogMessage());
		choose("是");
		waitToast("操作成功！");
		// The row goes only once the list is requested again, so the names are polled.
		waitRows(list, R.id.device_tv, "卧室三路开关,彩灯,温湿度传感器,求助按钮,能耗,水阀");
		// The dotted path reads DeviceMac from the first element of the DeviceInfo array.
		assertEquals("00124B0001A10303", sent("DeleteDevice", "DeviceInfo.DeviceMac"));

		// a device with channels opens its channel list, another its own screen with its first channel
		tap(row(list, "卧室三路开关"));
		// peek reads the start intent without consuming it, leaving it for opened() to consume
		// next; swapping the two would make peek return null.
		assertEquals("卧室三路开关", shadowOf(devices).peekNextStartedActivity().getStringExtra("title"));
		assertEquals("MineChannelActivity", opened(devices));
		tap(row(list, "彩灯"));
		Intent lamp = shadowOf(devices).peekNextStartedActivity();
		assertEquals("00124B0001A10801 1", lamp.getStringExtra("DeviceMac") + " " + lamp.getStringExtra("ChannelNumber"));
		assertEquals("DeviceColorActivity", opened(devices));
		tap(row(list, "水阀"));
		assertEquals("DeviceWaterActivity", opened(devices));
	}

	/**
	 * Covers a two-way switch's channel list: delete, rename, binding the free channel, and the
	 * refusal once both are bound.
	 */
	@Test
	public void channelsDeleteRenameAndBind() throws Exception {
		MineDeviceActivity devices = myDevices("客厅").get();
		tap(row(list(devices), "客厅二路开关"));
		ActivityController<MineChannelActivity> channels = next(devices, MineChannelActivity.class);
		ListView list = list(channels.get());
		assertEquals("筒灯,灯带", texts(list, R.id.device_tv));

		slide(row(list, "灯带"));
		row(list, "灯带").findViewById(R.id.delete_tv).performClick();
		assertEquals("是否确定删除此通道号?", dialogMessage());
		choose("是");
		waitRows(list, R.id.device_tv, "筒灯");
		assertEquals("2", sent("DeleteChannel", "ChannelNumber"));

		// rename: the edit screen saves and closes, the list shows the new name
		slide(row(list, "筒灯"));
		row(list, "筒灯").findViewById(R.id.edit_tv).performClick();
		ActivityController<BindingAddActivity> edit = next(channels.get(), BindingAddActivity.class);
		assertEquals("修改设备 筒灯", text(edit.get(), R.id.title) + " " + text(edit.get(), R.id.device_name));
		type(edit.get(), R.id.device_name, "吊灯");
		edit.get().findViewById(R.id.keep_bt).performClick();
		waitFinished(edit.get());
		assertEquals("吊灯", sent("UpdateDeviceChannel", "ChannelInfo.ChannelNewName"));
		// No result is handed back, yet the list shows the new name as soon as it resumes.
		back(channels, edit, false);
		assertEquals("吊灯", texts(list, R.id.device_tv));

		// 绑定通道号: the bound channels, then one of the free ones
		channels.get().findViewById(R.id.more_tv).performClick();
		menu("绑定通道号");
		DeviceBindingActivity bound = next(channels.get(), DeviceBindingActivity.class).get();
		waitRows(rows(bound.getWindow().getDecorView(), R.id.recyclerview), R.id.binding_tv, "吊灯");
		bound.findViewById(R.id.binding_channel).performClick();
		BindingAddActivity bind = next(bound, BindingAddActivity.class).get();
		assertEquals("添加绑定通道号", text(bind, R.id.title));
		type(bind, R.id.device_name, "灯带");
		bind.findViewById(R.id.keep_bt).performClick();
		assertEquals("通道不能为空！", toast());
		bind.findViewById(R.id.channel_rl).performClick();
		// Channel 1 is already bound, so the channel dialog leaves it out and offers channel 2.
		assertNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1号通道"));
		choose("2号通道");
		type(bind, R.id.device_name, "灯带!");
		click(bind, R.id.keep_bt);
		assertEquals("功能键名称不能为特殊字符!", toast());
		type(bind, R.id.device_name, "灯带");
		click(bind, R.id.keep_bt);
		waitFinished(bind);
		assertEquals("2", sent("BindingChannel", "ChannelInfos.ChannelNumber"));
		// After saving, the editor starts a fresh binding screen, which must now list both
		// channels.
		ActivityController<DeviceBindingActivity> bound2 = next(bind, DeviceBindingActivity.class);
		waitRows(rows(bound2.get().getWindow().getDecorView(), R.id.recyclerview), R.id.binding_tv, "吊灯,灯带");
		// both channels of a two-way panel are bound now
		bound2.get().findViewById(R.id.binding_channel).performClick();
		// With every channel of the panel bound, the add button shows this toast instead of
		// opening the editor.
		assertEquals("通道已绑定完", toast());
		bound2.get().findViewById(R.id.complete_bt).performClick();
		back(channels, bound2, false);
		assertEquals("吊灯,灯带", texts(list, R.id.device_tv));

		// the bound channels not known (no MAC to ask with): adding goes on to the channel screen
		DeviceBindingActivity unknown = Robolectric.buildActivity(DeviceBindingActivity.class,
				new Intent().putExtra("state", "0").putExtra("DeviceType", "0102")).setup().get();
		unknown.findViewById(R.id.binding_channel).performClick();
		assertEquals("BindingAddActivity", opened(unknown));
	}

	/**
	 * The infrared repeater reuses MineChannelActivity to list groups, which are deleted and added
	 * here.
	 */
	@Test
	public void repeaterGroupsDeleteAndAdd() throws Exception {
		MineDeviceActivity devices = myDevices("客厅").get();
		tap(row(list(devices), "红外转发器"));
		ActivityController<MineChannelActivity> groups = next(devices, MineChannelActivity.class);
		ListView list = list(groups.get());
		assertEquals("电视,空调", texts(list, R.id.device_tv));
		slide(row(list, "空调"));
		row(list, "空调").findViewById(R.id.delete_tv).performClick();
		assertEquals("是否确定删除此分组?", dialogMessage());
		choose("是");
		waitRows(list, R.id.device_tv, "电视");
		assertEquals("空调", sent("DeleteGroup", "GroupName"));

		groups.get().findViewById(R.id.more_tv).performClick();
		menu("添加分组");
		ActivityController<BindingAddActivity> add = next(groups.get(), BindingAddActivity.class);
		assertEquals("添加分组", text(add.get(), R.id.title));
		type(add.get(), R.id.device_name, "风扇");
		add.get().findViewById(R.id.keep_bt).performClick();
		// The question only appears after the add's reply, so the test polls for an AlertDialog
		// with that message before answering it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "是否添加分组".equals(dialogMessage()));
		choose("不了,谢谢");
		// Declining finishes the editor, and the group is already added, as the list and the
		// AddGroup request show.
		assertTrue(add.get().isFinishing());
		back(groups, add, false);
		assertEquals("电视,风扇", texts(list, R.id.device_tv));
		assertEquals("风扇", sent("AddGroup", "GroupName"));
	}

	/**
	 * Covers the door's password form: four refusals by the screen, one successful change, and a
	 * repeat the door refuses.
	 */
	@Test
	public void rfidDoorPassword() throws Exception {
		MineDeviceActivity devices = myDevices("客厅").get();
		tap(row(list(devices), "门禁"));
		MineDeviceRfidActivity door = next(devices, MineDeviceRfidActivity.class).get();
		door.findViewById(R.id.rfid_keyword_bt).performClick();
		// The checks run in this order: old password empty, old password not six digits,
		// confirmation not six digits, then new and confirmation differing.
		assertEquals("旧密码不能为空！", toast());
		type(door, R.id.rfid_keyword_et, "12345");
		door.findViewById(R.id.rfid_keyword_bt).performClick();
		assertEquals("旧密码只能为6位数！", toast());
		type(door, R.id.rfid_keyword_et, "123456");
		type(door, R.id.new_keyword_et, "654321");
		type(door, R.id.confirm_keyword_et, "65432");
		door.findViewById(R.id.rfid_keyword_bt).performClick();
		assertEquals("确认密码只能为6位数！", toast());
		type(door, R.id.confirm_keyword_et, "654320");
		door.findViewById(R.id.rfid_keyword_bt).performClick();
		assertEquals("两次密码不一致！", toast());
		assertTrue(received("Control").isEmpty());

		type(door, R.id.confirm_keyword_et, "654321");
		door.findViewById(R.id.rfid_keyword_bt).performClick();
		waitToast("设置成功 ");
		// The change goes out as an RFID Control request on channel 3, with the Command compared
		// as one exact hex string.
		assertEquals("RFID 3 313233343536363534333231", sent("Control", "CommandType") + " " + sent("Control", "ChannelNumber")
				+ " " + sent("Control", "Command"));
		assertEquals("654321", device("00124B0001A10A01").get("Password").getAsString());

		// the old password is the new one now: the door refuses the former
		ShadowToast.reset();
		door.findViewById(R.id.rfid_keyword_bt).performClick();
		// The old-password field still holds the former password, which no longer matches the
		// stored 654321.
		waitToast("设置失败 ");
	}
}
