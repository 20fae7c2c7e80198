package com.dalbevex.smarthome_civil.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.activity.DeviceActivity;
import com.dalbevex.smarthome_civil.activity.HomeJobsBase;
import com.dalbevex.smarthome_civil.activity.MainActivity;
import com.dalbevex.smarthome_civil.adapter.DeviceAdapter;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The rooms and devices tabs as user 1 (13800000001) sees them after logging in: the stand-in's home has the
 * rooms 客厅 and 卧室 and a device of each kind the lists treat differently (stubs/standin/cloud-data.json).
 */
public class DeviceListJobsTest extends HomeJobsBase {

	private JsonObject firstChannel(String mac) {
		return device(mac).getAsJsonArray("GroupInfos").get(0).getAsJsonObject().getAsJsonArray("ChannelInfos").get(0)
				.getAsJsonObject();
	}

	@Test
	public void roomsTabShowsTheRoomsAndARoomItsDevices() throws Exception {
		MainActivity main = logIn();
		RecyclerView grid = rows(main.getWindow().getDecorView(), R.id.recyclerview);
		assertEquals("客厅,卧室", texts(grid, R.id.name_tv));
		assertEquals(R.drawable.icon_bedroom, icon(row(grid, "卧室"), R.id.icon));

		row(grid, "卧室").performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("卧室", opened.getStringExtra("title"));
		DeviceActivity room = Robolectric.buildActivity(DeviceActivity.class, opened).setup().get();
		assertEquals("卧室", text(room, R.id.title));
		RecyclerView devices = rows(room.getWindow().getDecorView(), R.id.recyclerView);
		assertEquals("2", received("GetRoomDevice").get(0).get("RoomId").getAsString());
		// the bedroom's three-way panel, colour lamp, PM10, temperature/humidity sensor, help button, 485 meter, valve
		assertEquals("床头灯,吸顶灯,风扇,彩灯,PM10,温度,湿度,求助按钮,能耗,水阀", texts(devices, R.id.name_tv));

		// someone renames a channel elsewhere: a pull on the list asks again and shows it
		synchronized (cloud) {
			firstChannel("00124B0001A10103").addProperty("ChannelName", "台灯");
		}
		pull(room.findViewById(R.id.refresh));
		waitFor("GetRoomDevice", 2);
		waitRows(devices, R.id.name_tv, "台灯,吸顶灯,风扇,彩灯,PM10,温度,湿度,求助按钮,能耗,水阀");

		// a home without rooms shows the empty text
		synchronized (cloud) {
			cloud.data.add("Rooms", new JsonArray());
		}
		main.findViewById(R.id.room_ll).performClick();
		waitUntil(() -> received("GetRoom").size() == 2 && main.findViewById(R.id.default_tv).getVisibility() == View.VISIBLE);
		assertEquals("暂无房间", text(main, R.id.default_tv));
		assertEquals(View.GONE, main.findViewById(R.id.recyclerview).getVisibility());
	}

	@Test
	public void devicesTabShowsEveryChannelWithItsState() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.device_ll).performClick();
		RecyclerView rv = rows(main.getWindow().getDecorView(), R.id.device_rv);
		// every channel of the first group, the IR repeater once per group (电视, 空调)
		assertEquals(38, rv.getAdapter().getItemCount());
		assertEquals("", received("GetRoomDevice").get(0).get("RoomId").getAsString());
		assertEquals("", text(row(rv, "电视"), R.id.state_tv));
		assertEquals("低度污染 舒适 无人 关闭 暂停", text(row(rv, "二氧化碳"), R.id.state_tv) + " " + text(row(rv, "光照度"), R.id.state_tv)
				+ " " + text(row(rv, "人体探测"), R.id.state_tv) + " " + text(row(rv, "门磁"), R.id.state_tv) + " "
				+ text(row(rv, "窗帘"), R.id.state_tv));
		assertTrue(((CheckBox) row(rv, "灯带").findViewById(R.id.state_bt)).isChecked());
		assertFalse(((CheckBox) row(rv, "筒灯").findViewById(R.id.state_bt)).isChecked());

		// the gateway reports: the door opens, someone walks past
		cloud.reading("00124B0001A10503", "1", "1");
		cloud.reading("00124B0001A10306", "1", "1");
		waitUntil(() -> "打开".equals(text(row(rv, "门磁"), R.id.state_tv)) && "有人".equals(text(row(rv, "人体探测"), R.id.state_tv)));
	}

	/**
	 * The state a DeviceAdapter row shows for a channel of type with value: its text, or the switch's state. With
	 * more values, one row shows each in turn, as a recycled row does, and the last one counts.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String state(MainActivity screen, String type, String number, String... values) {
		ArrayList<ChannelInfos> data = new ArrayList<ChannelInfos>();
		for (String value : values) {
			ChannelInfos c = new ChannelInfos();
			c.setDeviceType(type);
			c.setChannelNumber(number);
			c.setChannelValue(value);
			data.add(c);
		}
		RecyclerView.Adapter adapter = new DeviceAdapter(screen, data);
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
		for (int i = 0; i < data.size(); i++) {
			adapter.onBindViewHolder(holder, i);
		}
		View v = holder.itemView;
		if (v.findViewById(R.id.state_bt).getVisibility() == View.VISIBLE) {
			return ((CheckBox) v.findViewById(R.id.state_bt)).isChecked() ? "on" : "off";
		}
		return v.findViewById(R.id.state_tv).getVisibility() == View.VISIBLE ? text(v, R.id.state_tv) : "-";
	}

	@Test
	public void stateTextsFollowTheTypeAndValue() {
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).get();
		// type, value, what the row shows: a state text, a switch "on"/"off", or "-" for nothing
		String[] rules = { "0305 99 偏暗", "0305 100 舒适", "0305 499 舒适", "0305 500 明亮", "0305 1000 较明亮", // lux
				"0302 449 正常", "0302 450 低度污染", "0302 1000 中度污染", "0302 2500 高度污染", // CO2
				"0301 119 正常", "0301 120 低度污染", "0301 150 中度污染", "0301 175 高度污染", // PM2.5
				"0501 99 正常", "0501 100 低度污染", "0501 200 中度污染", "0501 500 高度污染", // gas
				"0303 900 正常", "0307 1 超标", "0307 0 正常", "0502 1 有人", "0306 0 无人", "0503 1 打开", "0503 0 关闭",
				"0201 1 打开", "0201 0 暂停", "0201 2 关闭", "0109 1 打开", "0304 45 45", "3001 25 25.0", "3001  ",
				"0101 1 on", "0104 0 off", "0401 1 on", "0403 0 off", "0A01 0 off", "0108 1 ", "0E01 1 ", "0505 1 -" };
		for (String rule : rules) {
			String[] r = rule.split(" ", -1);
			assertEquals(rule, r[2], state(screen, r[0], "1", r[1]));
		}
		// only channel 1 of a 3001 sensor is a temperature
		assertEquals("50", state(screen, "3001", "2", "50"));
		// a switch yet to report, in a row that showed another switch on
		assertEquals("off", state(screen, "0101", "1", "1", ""));
	}

	@Test
	public void switchFromTheListSendsControlAndFollowsTheGateway() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.device_ll).performClick();
		RecyclerView rv = rows(main.getWindow().getDecorView(), R.id.device_rv);
		CheckBox lamp = (CheckBox) row(rv, "主灯").findViewById(R.id.state_bt);
		tap(lamp);
		waitToast("操作成功！");
		assertEquals("00124B0001A10101 Default 1", sent("Control", "DeviceMac") + " " + sent("Control", "CommandType") + " "
				+ sent("Control", "Command"));
		assertEquals("1", firstChannel("00124B0001A10101").get("ChannelValue").getAsString());
		assertTrue(lamp.isChecked());

		// switched off at the wall: the gateway's UploadData turns the row off
		cloud.control("00124B0001A10101", "1", "0");
		waitUntil(() -> !((CheckBox) row(rv, "主灯").findViewById(R.id.state_bt)).isChecked());

		// a panel removed meanwhile: the stand-in's refusal is shown
		synchronized (cloud) {
			cloud.list("Devices").remove(device("00124B0001A10102"));
		}
		ShadowToast.reset();
		tap(row(rv, "筒灯").findViewById(R.id.state_bt));
		waitToast("设备不存在！");
		assertEquals(2, received("Control").size());
	}

	@Test
	public void eachDeviceOpensItsScreen() throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.device_ll).performClick();
		RecyclerView rv = rows(main.getWindow().getDecorView(), R.id.device_rv);
		String[] screens = { "风扇 DeviceLighting", "调光灯 DeviceDimmer", "彩灯 DeviceColor", "窗帘 DeviceCurtain", "PM10 DeviceSensor",
				"湿度 DeviceSensor", "求助按钮 DeviceDetector", "烟雾 DeviceDetector", "插座 DeviceMetering", "电表 DeviceAmmeter",
				"空调 DeviceRepeater", "门禁 DeviceRfid", "能耗 Device485ZigBee", "水阀 DeviceWater" };
		for (String screen : screens) {
			String[] s = screen.split(" ");
			row(rv, s[0]).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screen, ".activity." + s[1] + "Activity", opened.getComponent().getShortClassName());
			assertEquals(screen, s[0], ((ChannelInfos) opened.getSerializableExtra("bean")).getChannelName());
		}
		// a scene panel's keys open nothing
		row(rv, "回家").performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
