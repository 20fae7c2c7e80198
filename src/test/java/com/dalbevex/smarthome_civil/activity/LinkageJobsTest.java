/*
 * Opens sensor, detector and curtain screens directly in management mode and drives their linkage
 * and scene-panel editors as a user would. managed() fills the start intent from the stored
 * device's first channel. It also sets MyApplication's device state and device list before the
 * screen is set up. Child screens then go through next() and back(). Each test checks both the
 * screens and the requests received. Some steps edit the stored Linkages or Curtains mid-test so
 * that a reloaded list reaches an adapter case, such as a row view reused for another entry.
 */
package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sensor linkages and curtain scene panels, from the device screens in management mode (Mine tab). The stand-in
 * holds 二氧化碳超标开风扇 (CO2 above 1000 turns the fan on, enabled) and 有人经过开灯 (the motion detector turns
 * the main lamp on, disabled); the curtain has the curtain scene panel bound. A phone's screen is tall enough to
 * show the sensor's linkages below its chart.
 */
@Config(qualifiers = "w360dp-h720dp")
public class LinkageJobsTest extends UserJobsBase {

	/** A device's screen as the management device list opens it */
	private <T extends Activity> ActivityController<T> managed(Class<T> screen, String mac) {
		// The channel extras come from the first group's first channel, so the device needs at
		// least one of each or get(0) throws.
		JsonObject d = stored("Devices", "DeviceMac", mac);
		JsonObject channel = d.getAsJsonArray("GroupInfos").get(0).getAsJsonObject().getAsJsonArray("ChannelInfos").get(0)
				.getAsJsonObject();
		// Both are set before setup(), so they are in place while the screen runs its creation
		// callbacks.
		MyApplication.setDeviceState(true);
		// mALL is parsed from the same stored JSON the extras are read from, so the two describe
		// one device.
		MyApplication.mALL = GsonUtils.parseJsonWithGson(d.toString(), DeviceInfo.DeviceInfos.class);
		// position is 0 to match the first channel that the other extras describe.
		Intent intent = new Intent().putExtra("ChannelNumber", channel.get("ChannelNumber").getAsString())
				.putExtra("ChannelName", channel.get("ChannelName").getAsString())
				.putExtra("ChannelId", channel.get("ChannelId").getAsString()).putExtra("DeviceMac", mac)
				.putExtra("GatewaySeq", d.get("GatewaySeq").getAsString()).putExtra("GatewayId", d.get("GatewayId").getAsString())
				.putExtra("DeviceId", d.get("DeviceId").getAsString())
				.putExtra("ChannelIcon", channel.get("AppChannelIcon").getAsString()).putExtra("position", "0")
				.putExtra("ChannelValue", channel.get("ChannelValue").getAsString())
				.putExtra("ChannelStatus", channel.get("ChannelStatus").getAsString())
				.putExtra("DeviceType", d.get("DeviceType").getAsString());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private JsonObject linkage(String name) {
		// Read from the stored data on each call, so after a rename the linkage must be looked up
		// by its new name.
		return stored("Linkages", "LinkedModelName", name);
	}

	/** Picks channel name's action in the device picker the screen opened, and keeps it */
	private void pickDevice(ActivityController<? extends Activity> below, String name, String action) throws Exception {
		// The caller's add button started the device picker. Its rows come from a reply, so the
		// adapter count is polled before a row is tapped.
		ActivityController<SceneLinkageActivity> link = next(below.get(), SceneLinkageActivity.class);
		final ListView channels = (ListView) link.get().findViewById(R.id.linkage_lv);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return channels.getAdapter().getCount() > 0;
			}
		});
		tapRow(channels, name);
		// The row tap opens an action dialog. keep then closes the picker, and back() returns its
		// choice to the screen below.
		choose(action);
		link.get().findViewById(R.id.keep_tv).performClick();
		back(below, link);
	}

	/**
	 * Adds a linkage on the CO2 sensor, then switches off and renames the enabled one already
	 * stored.
	 */
	@Test
	public void sensorLinkageIsAddedThenEdited() throws Exception {
		connect();
		ActivityController<DeviceSensorActivity> sensor = managed(DeviceSensorActivity.class, "00124B0001A10302");
		ListView links = (ListView) sensor.get().findViewById(R.id.linkage_rv);
		// At first only the enabled CO2 linkage is listed.
		waitUntil(listed(links, 1));
		assertEquals("二氧化碳超标开风扇", rowText(links, 0, R.id.linkage_tv));

		sensor.get().findViewById(R.id.add_link).performClick();
		ActivityController<SensorLinkageActivity> add = next(sensor.get(), SensorLinkageActivity.class);
		assertEquals("添加联动", text(add.get(), R.id.title));
		assertEquals("二氧化碳", text(add.get(), R.id.bevice_tv));
		((EditText) add.get().findViewById(R.id.linkage_et)).setText("空气清新关风扇");

		// the condition screen left with the back key changes nothing
		add.get().findViewById(R.id.add_condition).performClick();
		ActivityController<SensorConditionActivity> left = next(add.get(), SensorConditionActivity.class);
		left.get().onBackPressed();
		back(add, left);
		// Still visible after the back key, just as before the condition screen opened.
		assertEquals(View.VISIBLE, add.get().findViewById(R.id.add_condition).getVisibility());

		add.get().findViewById(R.id.add_condition).performClick();
		ActivityController<SensorConditionActivity> condition = next(add.get(), SensorConditionActivity.class);
		condition.get().findViewById(R.id.condition_rl).performClick();
		// 小于 is picked in the condition dialog, and 400 is typed as the value.
		choose("小于");
		((EditText) condition.get().findViewById(R.id.condition_et)).setText("400");
		condition.get().findViewById(R.id.keep_bt).performClick();
		back(add, condition);
		assertEquals("小于", text(add.get(), R.id.condition_tv));
		assertEquals("400", text(add.get(), R.id.value_tv));

		add.get().findViewById(R.id.add).performClick();
		pickDevice(add, "风扇", "关闭");
		ListView chosen = (ListView) add.get().findViewById(R.id.linkage_lv);
		// The picked fan row shows the chosen action.
		assertEquals("关闭", rowText(chosen, row(chosen, "风扇"), R.id.state_tv));

		add.get().findViewById(R.id.keep_bt).performClick();
		waitUntil(finishing(add));
		// The saved linkage sends the condition as a factor and a value with the sensor's MAC, and
		// each controlled device with its value.
		JsonObject sent = received("AppendLinkedDevice").get(0);
		JsonObject trigger = sent.getAsJsonArray("SensorChannelInfo").get(0).getAsJsonObject();
		assertEquals("小于", trigger.get("ExecuteFactor").getAsString());
		assertEquals("400", trigger.get("ChannelValue").getAsString());
		assertEquals("00124B0001A10302", trigger.get("DeviceMac").getAsString());
		JsonObject fan = sent.getAsJsonArray("ControlChannelInfos").get(0).getAsJsonObject();
		assertEquals("00124B0001A10103", fan.get("DeviceMac").getAsString());
		// 关闭 is sent as ChannelValue 0.
		assertEquals("0", fan.get("ChannelValue").getAsString());
		back(sensor, add);
		// The sensor's list reloads on return, and the new linkage is second.
		waitUntil(listed(links, 2));
		assertEquals("空气清新关风扇", rowText(links, 1, R.id.linkage_tv));

		// the enabled linkage is switched off before it is opened
		links.getChildAt(0).performClick();
		// Tapping an enabled linkage shows this dialog instead of the editor; its positive button
		// switches the linkage off.
		AlertDialog running = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前模式已开启无法编辑", shadowOf(running).getMessage().toString());
		running.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("操作成功！");
		// The switch-off goes out as OperateLinkModel with Command 0, and the stored status
		// becomes 0.
		assertEquals("0", received("OperateLinkModel").get(0).get("Command").getAsString());
		assertEquals("0", linkage("二氧化碳超标开风扇").get("LinkedModelStatus").getAsString());

		// Now disabled, the same row opens the editor.
		links.getChildAt(0).performClick();
		ActivityController<SensorLinkageActivity> stored = next(sensor.get(), SensorLinkageActivity.class);
		final ListView storedDevices = (ListView) stored.get().findViewById(R.id.linkage_lv);
		waitUntil(listed(storedDevices, 1));
		assertEquals("联动详情", text(stored.get(), R.id.title));
		// The stored linkage loads with condition 大于 1000 and the fan set to 打开.
		assertEquals("大于", text(stored.get(), R.id.condition_tv));
		assertEquals("1000", text(stored.get(), R.id.value_tv));
		assertEquals("打开", rowText(storedDevices, row(storedDevices, "风扇"), R.id.state_tv));
		((EditText) stored.get().findViewById(R.id.linkage_et)).setText("二氧化碳过高开风扇");
		stored.get().findViewById(R.id.keep_bt).performClick();
		waitUntil(finishing(stored));
		JsonObject update = received("UpdateLinkedDevice").get(0);
		// UpdateLinkedDevice names the linkage by its old name and carries the new one, and the
		// stored condition value stays 1000.
		assertEquals("二氧化碳超标开风扇", update.get("LinkedModelName").getAsString());
		assertEquals("二氧化碳过高开风扇", update.get("LinkedModelNewName").getAsString());
		assertEquals("1000", linkage("二氧化碳过高开风扇").getAsJsonArray("SensorChannelInfo").get(0).getAsJsonObject()
				.get("ChannelValue").getAsString());
		// from here the stand-in lists 空气清新关风扇 without a status
		linkage("空气清新关风扇").remove("LinkedModelStatus");
		// back on the sensor's screen the list shows the new name
		back(sensor, stored);
		// The list reloads on return, so the first row is polled for the new name.
		waitUntil(() -> "二氧化碳过高开风扇".equals(rowText(links, 0, R.id.linkage_tv)));
		// a linkage listed without a status is not running, so it opens for editing
		links.getChildAt(1).performClick();
		// The editor's intent carries the name of the linkage that was opened.
		assertEquals("空气清新关风扇", next(sensor.get(), SensorLinkageActivity.class).get().getIntent().getStringExtra("LinkedModelName"));
	}

	/**
	 * Walks the editor's refusals: no name, no condition value, no devices, and a name the backend
	 * already holds.
	 */
	@Test
	public void linkageEditorRefusesWhatIsMissing() throws Exception {
		connect();
		// a sensor's linkage needs its name and condition
		ActivityController<DeviceSensorActivity> sensor = managed(DeviceSensorActivity.class, "00124B0001A10301");
		sensor.get().findViewById(R.id.add_link).performClick();
		ActivityController<SensorLinkageActivity> pm = next(sensor.get(), SensorLinkageActivity.class);
		pm.get().findViewById(R.id.keep_bt).performClick();
		assertEquals("联动名称不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) pm.get().findViewById(R.id.linkage_et)).setText("雾霾开灯");
		// pause() idles two seconds so the double-tap guard lets the second save count.
		pause();
		pm.get().findViewById(R.id.keep_bt).performClick();
		assertEquals("条件值不能为空！", ShadowToast.getTextOfLatestToast());

		// a detector's event is fixed; the devices must be given
		ActivityController<DeviceDetectorActivity> detector = managed(DeviceDetectorActivity.class, "00124B0001A10306");
		detector.get().findViewById(R.id.add_link).performClick();
		ActivityController<SensorLinkageActivity> add = next(detector.get(), SensorLinkageActivity.class);
		// The detector's condition is already filled in, so only a name and devices are asked for.
		assertEquals("有人经过", text(add.get(), R.id.condition_tv));
		((EditText) add.get().findViewById(R.id.linkage_et)).setText("有人经过开灯");
		add.get().findViewById(R.id.keep_bt).performClick();
		assertEquals("联动设备不能为空！", ShadowToast.getTextOfLatestToast());
		// The no-devices refusal is made by the screen itself, so no AppendLinkedDevice request
		// was sent.
		assertTrue(received("AppendLinkedDevice").isEmpty());

		add.get().findViewById(R.id.add).performClick();
		pickDevice(add, "灯一", "打开");
		pause();
		add.get().findViewById(R.id.keep_bt).performClick();
		// 有人经过开灯 is already stored, so the backend refuses the name and its toast is polled for.
		waitToast("联动名称已存在！");
		((EditText) add.get().findViewById(R.id.linkage_et)).setText("有人经过开灯一");
		pause();
		add.get().findViewById(R.id.keep_bt).performClick();
		waitUntil(finishing(add));
		// Index 1 because the refused attempt was the first AppendLinkedDevice received. A
		// detector's trigger goes out as 大于 with value 0.
		JsonObject trigger = received("AppendLinkedDevice").get(1).getAsJsonArray("SensorChannelInfo").get(0).getAsJsonObject();
		assertEquals("大于", trigger.get("ExecuteFactor").getAsString());
		assertEquals("0", trigger.get("ChannelValue").getAsString());

		// a linkage renamed from the detector's list shows its new name there on return
		back(detector, add);
		ListView links = (ListView) detector.get().findViewById(R.id.detector_rv);
		// Back on the detector's list, both the stored linkage and the new one are listed.
		waitUntil(listed(links, 2));
		// a stored device without a value hides its state; a row reused from it shows the next device's state
		JsonArray controls = linkage("有人经过开灯").getAsJsonArray("ControlChannelInfos");
		// The copy is appended as a second controlled device with an empty value, so the editor
		// lists two devices.
		JsonObject bare = controls.get(0).getAsJsonObject().deepCopy();
		bare.addProperty("ChannelValue", "");
		controls.add(bare);
		links.getChildAt(0).performClick();
		ActivityController<SensorLinkageActivity> edit = next(detector.get(), SensorLinkageActivity.class);
		ListView devices = (ListView) edit.get().findViewById(R.id.linkage_lv);
		waitUntil(listed(devices, 2));
		// A fresh view made for the valueless device hides its state.
		View reused = devices.getAdapter().getView(1, null, devices);
		assertEquals(View.GONE, reused.findViewById(R.id.state_tv).getVisibility());
		// Reusing that view for the first device must show the state again, so the adapter sets
		// the visibility in both cases rather than only hiding it.
		devices.getAdapter().getView(0, reused, devices);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.state_tv).getVisibility());
		((EditText) edit.get().findViewById(R.id.linkage_et)).setText("有人经过开灯二");
		edit.get().findViewById(R.id.keep_bt).performClick();
		waitUntil(finishing(edit));
		back(detector, edit);
		// The detector's list reloads on return with the renamed linkage first.
		waitUntil(() -> "有人经过开灯二".equals(rowText(links, 0, R.id.linkage_tv)));
	}

	/**
	 * Removes the curtain's bound panel, binds it again, is refused a second binding of it, and
	 * lists a binding whose panel has no device.
	 */
	@Test
	public void curtainScenePanelsAreBoundAndRemoved() throws Exception {
		connect();
		ActivityController<DeviceCurtainActivity> curtain = managed(DeviceCurtainActivity.class, "00124B0001A10201");
		curtain.get().findViewById(R.id.binding).performClick();
		ActivityController<CurtainSceneActivity> panels = next(curtain.get(), CurtainSceneActivity.class);
		ListView lv = (ListView) panels.get().findViewById(R.id.lv_scene);
		waitUntil(listed(lv, 1));
		assertEquals("窗帘情景面板", rowText(lv, 0, R.id.device_tv));

		View row = lv.getChildAt(0);
		slide(row);
		// The success toast is already there right after the tap, while the list's empty state is
		// polled for.
		row.findViewById(R.id.delete_tv).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		final TextView none = (TextView) panels.get().findViewById(R.id.default_tv);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		// The delete names the binding by CurtainPanelId 7001, and the list is hidden behind the
		// empty-state text.
		assertEquals("7001", received("DeleteCurtain").get(0).get("CurtainPanelId").getAsString());
		assertEquals(View.GONE, lv.getVisibility());

		panels.get().findViewById(R.id.add).performClick();
		ActivityController<SceneSceneActivity> pick = next(panels.get(), SceneSceneActivity.class);
		assertEquals("添加情景面板", text(pick.get(), R.id.title));
		pick.get().findViewById(R.id.lilnkage_rl).performClick();
		// The panel choices come from a GetRoomDevice reply, which must arrive before the dialog
		// can be answered.
		waitReply("GetRoomDevice");
		choose("窗帘面板");
		pick.get().findViewById(R.id.keep_tv).performClick();
		back(panels, pick);
		waitUntil(listed(lv, 1));
		// The binding pairs the panel's MAC with the curtain's MAC.
		JsonObject bound = received("BindingCurtain").get(0).getAsJsonArray("DeviceInfo").get(0).getAsJsonObject();
		assertEquals("00124B0001A10106", bound.get("PanelDeviceMac").getAsString());
		assertEquals("00124B0001A10201", bound.get("ControlDeviceMac").getAsString());

		// the same panel again: the stand-in's refusal is shown
		panels.get().findViewById(R.id.add).performClick();
		pick = next(panels.get(), SceneSceneActivity.class);
		pick.get().findViewById(R.id.lilnkage_rl).performClick();
		// Earlier replies are cleared first, so the first pick's reply cannot satisfy waitReply.
		replies.clear();
		waitReply("GetRoomDevice");
		choose("窗帘面板");
		pick.get().findViewById(R.id.keep_tv).performClick();
		back(panels, pick);
		// The backend's refusal is shown on the panel list after the picker closes.
		waitToast("该情景面板已绑定！");

		// a binding whose panel is gone has no name: a row reused for it shows none
		JsonObject gone = new JsonObject();
		gone.addProperty("ControlDeviceMac", "00124B0001A10201");
		gone.addProperty("PanelDeviceMac", "00124B0001A10107");
		// Added straight to the stored Curtains, for a panel MAC that no device has.
		cloud.data.getAsJsonArray("Curtains").add(gone);
		curtain.get().findViewById(R.id.binding).performClick();
		ListView both = (ListView) next(curtain.get(), CurtainSceneActivity.class).get().findViewById(R.id.lv_scene);
		waitUntil(listed(both, 2));
		// A fresh view for the first binding shows its panel's name.
		View reused = both.getAdapter().getView(0, null, both);
		TextView name = (TextView) reused.findViewById(R.id.device_tv);
		assertEquals("窗帘情景面板", name.getText().toString());
		// Reused for the nameless binding, the same view has its text cleared instead of keeping
		// the previous name.
		both.getAdapter().getView(1, reused, both);
		assertEquals("", name.getText().toString());
	}
}
