/*
 * Exercises the scene screens under Robolectric against the socket server that connect() logs
 * into. It covers the scenes tab grid, SceneDetailsActivity, and the Mine tab's scene management
 * with SceneAddActivity and its timing, device and scene-switch sub-screens. Helpers read the
 * RecyclerView rows (name, icon resource, state checkbox) and look up scenes and device channels
 * in the server's data through stored(). next() builds a sub-screen from the last start intent,
 * and back() closes it and hands its result to the screen below. So every sub-screen opened is
 * closed before its parent is used again. Each test checks both the screen and the requests the
 * server recorded.
 */
package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The scene jobs. The stand-in's home holds 回家 (main lamp on, curtain open, dimmer at 60; key 1 回家 of the scene
 * switch panel starts it) and 睡眠 (at 22:30:00: bedside and ceiling lamp off, colour lamp on).
 */
public class SceneJobsTest extends UserJobsBase {

	/**
	 * Counts both adapter items and laid-out children, so once this holds, getChildAt(i) works for
	 * any i below count. A hidden grid never matches, and neither does one with no adapter.
	 */
	private static Callable<Boolean> rowsShown(final RecyclerView rv, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null
						&& rv.getAdapter().getItemCount() == count && rv.getChildCount() == count;
			}
		};
	}

	private static String name(RecyclerView rv, int i) {
		return ((TextView) rv.getChildAt(i).findViewById(R.id.name_tv)).getText().toString();
	}

	private static int icon(RecyclerView rv, int i) {
		// Compares the drawable by the resource id Robolectric records it was created from, so
		// tests can expect R.drawable constants.
		return shadowOf(((ImageView) rv.getChildAt(i).findViewById(R.id.scene_img)).getDrawable()).getCreatedFromResId();
	}

	private static CheckBox state(RecyclerView rv, int i) {
		return (CheckBox) rv.getChildAt(i).findViewById(R.id.state_bg);
	}

	/** The value of a channel of a device in the stand-in */
	private String channelValue(String mac, String number) {
		// Walks the ChannelInfos of every group of the device with this DeviceMac. It returns the
		// value of the first channel whose ChannelNumber matches.
		for (JsonElement g : stored("Devices", "DeviceMac", mac).getAsJsonArray("GroupInfos")) {
			for (JsonElement c : g.getAsJsonObject().getAsJsonArray("ChannelInfos")) {
				if (number.equals(c.getAsJsonObject().get("ChannelNumber").getAsString())) {
					return c.getAsJsonObject().get("ChannelValue").getAsString();
				}
			}
		}
		// No channel of that number in any group.
		return null;
	}

	private JsonObject scene(String name) {
		// The tests change the returned object in place to set what the server holds, then read it
		// back after requests.
		return stored("Scenes", "SceneName", name);
	}

	/** Waits for the details screen to show its scene */
	private static ActivityController<SceneDetailsActivity> loaded(final ActivityController<SceneDetailsActivity> c)
			throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An adapter on linked_rv is taken as the sign that the scene has arrived.
				return ((ListView) c.get().findViewById(R.id.linked_rv)).getAdapter() != null;
			}
		});
		return c;
	}

	/** The details screen as the scenes tab's grid opens it */
	private static ActivityController<SceneDetailsActivity> details(String name, String id) throws Exception {
		// The intent carries the extras the grid's click puts in (title and sceneId), as the
		// scenes tab test checks.
		return loaded(Robolectric.buildActivity(SceneDetailsActivity.class,
				new Intent().putExtra("title", name).putExtra("sceneId", id)).setup());
	}

	@Test
	public void scenesTabShowsRunsAndOpensScenes() throws Exception {
		connect();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.scene_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rv = (RecyclerView) main.findViewById(R.id.scene_rv);
		// Two rows: the home starts with 回家 and 睡眠 only.
		waitUntil(rowsShown(rv, 2));
		assertEquals("回家", name(rv, 0));
		assertEquals("睡眠", name(rv, 1));
		assertEquals(R.drawable.icon_behome_default, icon(rv, 0));
		assertFalse(state(rv, 0).isChecked());

		// tap() sends real touch events rather than performClick. The first tap sends Command 1
		// and checks the box; the second sends Command 0 and clears it.
		tap(state(rv, 0));
		waitToast("操作成功！");
		assertEquals("回家", received("OperateScene").get(0).get("SceneName").getAsString());
		assertEquals("1", received("OperateScene").get(0).get("Command").getAsString());
		assertTrue(state(rv, 0).isChecked());
		// Reset so the next waitToast cannot match the earlier toast with the same text.
		ShadowToast.reset();
		tap(state(rv, 0));
		waitToast("操作成功！");
		assertEquals("0", received("OperateScene").get(1).get("Command").getAsString());
		assertFalse(state(rv, 0).isChecked());

		// the gateway's timer starts 睡眠: its state comes as a push
		JsonObject push = new JsonObject();
		push.addProperty("Type", "UploadSceneState");
		push.addProperty("SceneName", "睡眠");
		push.addProperty("SceneStatus", "1");
		// No request from the app precedes this, so the checkbox must follow the pushed
		// UploadSceneState alone.
		cloud.push(push);
		// Row 1's checkbox is captured once, and the wait polls that same view.
		final CheckBox sleep = state(rv, 1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sleep.isChecked();
			}
		});

		// Clicking the row's state view opens the details, where the checkbox runs the scene. The
		// start is only inspected, through started(), not launched.
		rv.getChildAt(1).findViewById(R.id.state).performClick();
		Intent details = started(main);
		assertEquals(SceneDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("睡眠", details.getStringExtra("title"));
		assertEquals("5002", details.getStringExtra("sceneId"));
	}

	@Test
	public void sceneDetailsShowTheSceneAndRunIt() throws Exception {
		connect();
		// With scene management off, the details show start_tv and hide set, as the asserts below
		// expect.
		MyApplication.setSceneState(false);
		SceneDetailsActivity screen = details("回家", "5001").get();
		// 回家 has no timing, so its open-time row is hidden, unlike 睡眠's 22:30:00 further down.
		assertEquals(View.GONE, screen.findViewById(R.id.open_rl).getVisibility());
		ListView devices = (ListView) screen.findViewById(R.id.linked_rv);
		assertEquals(3, devices.getAdapter().getCount());
		// row() finds a row by any text it shows, so the device order in the list does not matter.
		assertEquals("打开", rowText(devices, row(devices, "主灯"), R.id.state_tv));
		assertEquals("打开", rowText(devices, row(devices, "窗帘"), R.id.state_tv));
		assertEquals("设置亮度为：60", rowText(devices, row(devices, "调光灯"), R.id.state_tv));
		assertEquals(1, ((RecyclerView) screen.findViewById(R.id.scene_rv)).getAdapter().getItemCount());
		assertEquals(View.GONE, screen.findViewById(R.id.set).getVisibility());

		assertEquals("开启", text(screen, R.id.start_tv));
		screen.findViewById(R.id.start_tv).performClick();
		waitToast("操作成功！");
		assertEquals("关闭", text(screen, R.id.start_tv));
		assertEquals("1", received("OperateScene").get(0).get("Command").getAsString());
		// the gateway carries out the scene's channels
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The server applies the scene too: channel 1 of both devices must read 1 in its
				// stored data, not just in the app's request.
				return "1".equals(channelValue("00124B0001A10101", "1")) && "1".equals(channelValue("00124B0001A10201", "1"));
			}
		});
		// Lets the screen's double-tap guard expire; otherwise the second click on start_tv would
		// be ignored.
		pause();
		ShadowToast.reset();
		screen.findViewById(R.id.start_tv).performClick();
		waitToast("操作成功！");
		assertEquals("开启", text(screen, R.id.start_tv));
		assertEquals("0", received("OperateScene").get(1).get("Command").getAsString());

		SceneDetailsActivity sleep = details("睡眠", "5002").get();
		assertEquals("22:30:00", text(sleep, R.id.open_time));
		ListView sleepDevices = (ListView) sleep.findViewById(R.id.linked_rv);
		assertEquals("打开时设置色彩为：020000000010", rowText(sleepDevices, row(sleepDevices, "彩灯"), R.id.state_tv));
		assertEquals("关闭", rowText(sleepDevices, row(sleepDevices, "床头灯"), R.id.state_tv));
		assertEquals(View.GONE, sleep.findViewById(R.id.scene_rv).getVisibility());
	}

	@Test
	public void sceneDetailsRefuseToRunAnEmptyOrUnknownScene() throws Exception {
		connect();
		// the scene's devices were all removed from the gateway
		scene("睡眠").add("ControlChannelInfos", new JsonArray());
		SceneDetailsActivity screen = details("睡眠", "5002").get();
		assertEquals(0, ((ListView) screen.findViewById(R.id.linked_rv)).getAdapter().getCount());
		screen.findViewById(R.id.start_tv).performClick();
		// The refusal is local: the toast is read at once, and no OperateScene request went out.
		assertEquals("该场景模式下没有联动设备！", ShadowToast.getTextOfLatestToast());
		assertTrue(received("OperateScene").isEmpty());

		// A sceneId the server does not hold; the answer comes back asynchronously, so its toast
		// is waited for.
		Robolectric.buildActivity(SceneDetailsActivity.class, new Intent().putExtra("title", "会客").putExtra("sceneId", "5999")).setup();
		waitToast("场景不存在！");
	}

	/** Mine tab → 场景管理 */
	private ActivityController<MineSceneActivity> manageScenes() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.mine_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.scene_tv).performClick();
		ActivityController<MineSceneActivity> manage = next(main, MineSceneActivity.class);
		// Waits for the two scenes the home starts with.
		waitUntil(rowsShown(grid(manage), 2));
		return manage;
	}

	private static RecyclerView grid(ActivityController<MineSceneActivity> manage) {
		return (RecyclerView) manage.get().findViewById(R.id.scene_rv);
	}

	/** Picks channel name's action in the device picker the scene editor opened, and keeps it */
	private static void pickDevices(ActivityController<SceneAddActivity> add, String... nameAction) throws Exception {
		add.get().findViewById(R.id.add_link).performClick();
		ActivityController<SceneLinkageActivity> link = next(add.get(), SceneLinkageActivity.class);
		final ListView channels = (ListView) link.get().findViewById(R.id.linkage_lv);
		// The picker fills its channel list asynchronously, so this waits for at least one row.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return channels.getAdapter().getCount() > 0;
			}
		});
		// nameAction alternates channel name and action, so it must have an even length. Each pair
		// taps the row, picks the action in the dialog, and checks that the row now shows it.
		for (int i = 0; i < nameAction.length; i += 2) {
			tapRow(channels, nameAction[i]);
			choose(nameAction[i + 1]);
			assertEquals(nameAction[i + 1], rowText(channels, row(channels, nameAction[i]), R.id.state_tv));
		}
		// keep_tv saves the choice, and back() returns it to the editor as the activity result.
		link.get().findViewById(R.id.keep_tv).performClick();
		back(add, link);
	}

	@Test
	public void manageScenesAddsAScene() throws Exception {
		connect();
		ActivityController<MineSceneActivity> manage = manageScenes();
		manage.get().findViewById(R.id.add).performClick();
		ActivityController<SceneAddActivity> add = next(manage.get(), SceneAddActivity.class);
		SceneAddActivity screen = add.get();
		assertEquals("新建场景", text(screen, R.id.title));
		((EditText) screen.findViewById(R.id.name_tv)).setText("观影");

		// The first GridView in the icon dialog holds the icons; position 5 is the one later sent
		// as AppSceneIcon "movie".
		screen.findViewById(R.id.scene_rl).performClick();
		all(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), GridView.class).get(0)
				.performItemClick(null, 5, 5); // 影院

		screen.findViewById(R.id.timing_rl).performClick();
		ActivityController<SceneTimingActivity> timing = next(screen, SceneTimingActivity.class);
		// state_bt turns the timing on before a time is picked.
		timing.get().findViewById(R.id.state_bt).performClick();
		timing.get().findViewById(R.id.time_rl).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		List<NumberPicker> hourMinute = all(picker.getWindow().getDecorView(), NumberPicker.class);
		// The first NumberPicker is taken as the hour and the second as the minute; the seconds
		// come out as 00.
		hourMinute.get(0).setValue(19);
		hourMinute.get(1).setValue(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("19:30:00", text(timing.get(), R.id.time_tv));
		timing.get().findViewById(R.id.keep_tv).performClick();
		back(add, timing);
		assertEquals("19:30:00", text(screen, R.id.time_tv));

		// Three channel and action pairs make the editor show 已设置3.
		pickDevices(add, "主灯", "打开", "筒灯", "打开", "窗帘", "关闭");
		assertEquals("已设置3", text(screen, R.id.linked_key));

		// again: the chosen devices, where the 筒灯 slides away
		screen.findViewById(R.id.add_link).performClick();
		// With devices already chosen, add_link opens the list of chosen ones instead of the
		// picker, as next() asserts.
		ActivityController<SceneLinkageListActivity> list = next(screen, SceneLinkageListActivity.class);
		ListView chosen = (ListView) list.get().findViewById(R.id.lilnkage_lv);
		View lamp = chosen.getChildAt(row(chosen, "筒灯"));
		slide(lamp);
		lamp.findViewById(R.id.delete_tv).performClick();
		// Deleting 筒灯 leaves two rows, which the editor then shows as 已设置2.
		assertEquals(2, chosen.getAdapter().getCount());
		list.get().findViewById(R.id.complete_bt).performClick();
		back(add, list);
		assertEquals("已设置2", text(screen, R.id.linked_key));

		// the scene switch: key 离家 of the scene switch panel
		screen.findViewById(R.id.add_scene).performClick();
		ActivityController<SceneSceneActivity> key = next(screen, SceneSceneActivity.class);
		key.get().findViewById(R.id.lilnkage_rl).performClick();
		// A ProgressDialog can be the latest dialog while the keys load, so this waits for a
		// showing dialog of another kind.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		choose("离家");
		assertEquals("离家", text(key.get(), R.id.linked_device));
		key.get().findViewById(R.id.keep_tv).performClick();
		back(add, key);
		assertEquals("已设置1", text(screen, R.id.scene_key));

		// keep_bt sends NewScene and finishes the editor; the wait then lets the request be read.
		screen.findViewById(R.id.keep_bt).performClick();
		waitUntil(finishing(add));
		JsonObject sent = received("NewScene").get(0);
		assertEquals("观影", sent.get("SceneName").getAsString());
		assertEquals("movie", sent.get("AppSceneIcon").getAsString());
		assertEquals("19:30:00", sent.get("Timing").getAsString());
		assertEquals(2, sent.getAsJsonArray("ControlChannelInfos").size());
		// Only the one chosen key is sent in SceneChannelInfos, carrying ChannelNumber 2.
		assertEquals("2", sent.getAsJsonArray("SceneChannelInfos").get(0).getAsJsonObject().get("ChannelNumber").getAsString());
		back(manage, add);
		// The new scene joins as the third row, after the two the home already had.
		waitUntil(rowsShown(grid(manage), 3));
		assertEquals("观影", name(grid(manage), 2));
		assertEquals(R.drawable.icon_movie, icon(grid(manage), 2));
	}

	/** Taps a scene of the management grid and waits for its details */
	private static ActivityController<SceneDetailsActivity> openManaged(ActivityController<MineSceneActivity> manage, int i)
			throws Exception {
		// Position i is the index among the grid's laid-out children, so the grid must already
		// show that row.
		grid(manage).getChildAt(i).performClick();
		return loaded(next(manage.get(), SceneDetailsActivity.class));
	}

	@Test
	public void manageScenesEditsAndDeletesScenes() throws Exception {
		connect();
		// Marking 回家 running on the server before the screens load it hides start_tv and makes the
		// edit below refused.
		scene("回家").addProperty("SceneStatus", "1");
		ActivityController<MineSceneActivity> manage = manageScenes();
		ActivityController<SceneDetailsActivity> details = openManaged(manage, 0);
		assertEquals(View.GONE, details.get().findViewById(R.id.start_tv).getVisibility());

		// a running scene is not edited: the dialog turns it off first
		details.get().findViewById(R.id.set).performClick();
		AlertDialog running = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前模式已开启无法编辑", shadowOf(running).getMessage().toString());
		// Confirming turns the scene off (Command 0) instead of opening the editor; a second click
		// on set is needed to edit.
		running.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("操作成功！");
		assertEquals("0", received("OperateScene").get(0).get("Command").getAsString());
		// The server's stored scene is off as well, not just the app's request.
		assertEquals("0", scene("回家").get("SceneStatus").getAsString());

		details.get().findViewById(R.id.set).performClick();
		ActivityController<SceneAddActivity> edit = next(details.get(), SceneAddActivity.class);
		assertEquals("修改场景", text(edit.get(), R.id.title));
		// The editor comes prefilled from the scene: its three devices and one switch key.
		assertEquals("已设置3", text(edit.get(), R.id.linked_key));
		assertEquals("已设置1", text(edit.get(), R.id.scene_key));
		((EditText) edit.get().findViewById(R.id.name_tv)).setText("到家");
		edit.get().findViewById(R.id.keep_bt).performClick();
		waitUntil(finishing(edit));
		JsonObject sent = received("UpdateScene").get(0);
		// PrimitiveName carries the old name, so the server finds the scene to rename; the icon
		// stays "behome".
		assertEquals("回家", sent.get("PrimitiveName").getAsString());
		assertEquals("behome", sent.get("AppSceneIcon").getAsString());
		// The scene is now found under its new name, with its three devices kept.
		assertEquals(3, scene("到家").getAsJsonArray("ControlChannelInfos").size());
		back(details, edit);
		assertEquals("到家", text(details.get(), R.id.title));
		details.get().findViewById(R.id.back).performClick();
		back(manage, details);
		final RecyclerView rv = grid(manage);
		// Waits for both the row count and the new name, since the grid may show two rows before
		// the rename reaches it.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return rowsShown(rv, 2).call() && name(rv, 0).equals("到家");
			}
		});

		// edit mode: 睡眠's delete mark, after the dialog
		manage.get().findViewById(R.id.edit_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The delete mark appears only after edit_tv has switched the grid to edit mode and the
		// looper has idled.
		rv.getChildAt(1).findViewById(R.id.delete_img).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定删除此场景模式?", shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(rowsShown(rv, 1));
		// The deletion toast reads 成功; the server no longer holds 睡眠.
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertEquals("睡眠", received("DeleteScene").get(0).get("SceneName").getAsString());
		assertNull(scene("睡眠"));
		manage.get().findViewById(R.id.complete_bt).performClick();
	}

	@Test
	public void sceneEditorRefusesWhatTheSceneCannotBe() throws Exception {
		connect();
		// a new scene, as the management screen's add opens it: the screen's checks, then the stand-in's
		ActivityController<SceneAddActivity> add = Robolectric.buildActivity(SceneAddActivity.class,
				new Intent().putExtra("state", "0")).setup();
		// Each refusal below comes from the screen itself and is read at once; only the taken name
		// waits for the server.
		EditText name = (EditText) add.get().findViewById(R.id.name_tv);
		add.get().findViewById(R.id.keep_bt).performClick();
		assertEquals("场景名字不能为空！", ShadowToast.getTextOfLatestToast());
		name.setText("观影!");
		// pause() lets the double-tap guard expire before each retry of keep_bt.
		pause();
		add.get().findViewById(R.id.keep_bt).performClick();
		assertEquals("场景名字不能为特殊字符!", ShadowToast.getTextOfLatestToast());
		// 回家 passes the name checks but is already taken. The empty device list is refused first,
		// before the server is asked.
		name.setText("回家");
		pause();
		add.get().findViewById(R.id.keep_bt).performClick();
		assertEquals("联动设备不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(received("NewScene").isEmpty());
		pickDevices(add, "风扇", "打开");
		pause();
		add.get().findViewById(R.id.keep_bt).performClick();
		// The editor stays open after a refused name.
		waitToast("场景名称已存在！");
		assertFalse(add.get().isFinishing());

		// a scene whose icon the gateway lost
		scene("睡眠").addProperty("AppSceneIcon", "");
		// With management mode on and 睡眠's stored icon blanked just above, the editor opened from
		// its details has no icon to send.
		MyApplication.setSceneState(true);
		ActivityController<MineSceneActivity> manage = Robolectric.buildActivity(MineSceneActivity.class).setup();
		waitUntil(rowsShown(grid(manage), 2));
		// Index 1 is 睡眠 in the management grid.
		ActivityController<SceneDetailsActivity> details = openManaged(manage, 1);
		details.get().findViewById(R.id.set).performClick();
		next(details.get(), SceneAddActivity.class).get().findViewById(R.id.keep_bt).performClick();
		// Refused locally: no UpdateScene request goes out.
		assertEquals("场景图标不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(received("UpdateScene").isEmpty());
	}
}
