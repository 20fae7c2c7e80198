package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The IR repeater's keys in both modes, and renaming a channel from its detail screen, against the
 * stand-in: its repeater 红外转发器 has the groups 电视 (电源, 音量+, 音量-) and 空调.
 */
public class DetailEditJobsTest extends DetailJobsBase {
	private static final String REPEATER = "00124B0001A10601";

	/**
	 * Creates a fresh holder of view type 0 and binds it at position, bypassing layout. Clicks
	 * then act on this bound copy, not on a laid-out child.
	 */
	private static RecyclerView.ViewHolder key(Activity screen, int position) {
		RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerview);
		RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
		grid.getAdapter().bindViewHolder(holder, position);
		return holder;
	}

	/**
	 * Returns the names in adapter order, using one freshly bound holder per item.
	 */
	private static List<String> keys(Activity screen) {
		RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
			names.add(((TextView) key(screen, i).itemView.findViewById(R.id.repeater_tv)).getText().toString());
		}
		return names;
	}

	@Test
	public void repeaterKeySendsItsInfraredCode() throws Exception {
		connect();
		// Opened with no channel number, the screen shows the group 电视 and its keys, without the
		// management entries.
		Activity tv = openFromList(REPEATER, null).get();
		assertEquals("电视", text(tv, R.id.title));
		assertEquals(Arrays.asList("电源", "音量+", "音量-"), keys(tv));
		// Position 1 is 音量+, which is sent as channel 2 with id 302002.
		key(tv, 1).itemView.performClick();
		waitUntil(() -> received("Control").size() == 1);
		JsonObject emit = lastRequest("Control");
		assertEquals("InfraredEmit", emit.get("CommandType").getAsString());
		assertEquals("2", emit.get("ChannelNumber").getAsString());
		assertEquals("302002", emit.get("ChannelId").getAsString());
		// the device list beneath answers the stand-in's success
		waitUntil(() -> ShadowToast.showedToast("操作成功!"));

		// a row bound again to a key without name or icon shows a blank key, not the row's last key
		synchronized (cloud) {
			channel(REPEATER, "3").addProperty("ChannelName", "");
			channel(REPEATER, "3").addProperty("AppChannelIcon", "");
		}
		// Reopened so the screen reads the blanked channel 3.
		Activity blank = openFromList(REPEATER, null).get();
		RecyclerView.ViewHolder row = key(blank, 0);
		((RecyclerView) blank.findViewById(R.id.recyclerview)).getAdapter().bindViewHolder(row, 2);
		// Binding position 0 first and then position 2 reuses a row that showed 电源. The empty name
		// and the default remote_control icon show the row was reset.
		assertEquals("", ((TextView) row.itemView.findViewById(R.id.repeater_tv)).getText().toString());
		assertEquals(R.drawable.remote_control, shadowOf(((ImageView) row.itemView.findViewById(R.id.repeater_img)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void managedRepeaterEditsLearnsAndDeletesKeys() throws Exception {
		connect();
		ActivityController<? extends Activity> screen = openFromMine(REPEATER, "电视");
		final Activity tv = screen.get();
		// Management mode appends 添加功能键 and 删除功能键 after the keys, at positions 3 and 4.
		assertEquals(Arrays.asList("电源", "音量+", "音量-", "添加功能键", "删除功能键"), keys(tv));

		// a key opens its edit screen
		key(tv, 0).itemView.performClick();
		Intent edit = shadowOf(tv).getNextStartedActivity();
		assertEquals(BindingAddActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("2", edit.getStringExtra("state"));
		assertEquals("电源", edit.getStringExtra("ChannelName"));
		assertEquals("power", edit.getStringExtra("ChannelIcon"));

		// 添加功能键: name the key, the learning steps show until the repeater has learned it
		key(tv, 3).itemView.performClick();
		// The add entry starts its screen for a result. The opener is paused while the learn
		// screen runs, as it would be when covered.
		Intent add = shadowOf(tv).getNextStartedActivityForResult().intent;
		screen.pause();
		final Activity learn = open(RepeaterAddActivity.class, add).get();
		((EditText) learn.findViewById(R.id.name_et)).setText("静音");
		learn.findViewById(R.id.keep_bt).performClick();
		// The learning dialog shows at once, and the screen finishes only after the repeater has
		// learned the key.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil(() -> learn.isFinishing());
		assertEquals("学习成功！", ShadowToast.getTextOfLatestToast());
		// The AppendKey request carries the new name and the group id 30201.
		JsonObject learned = lastRequest("AppendKey").getAsJsonArray("ChannelInfos").get(0).getAsJsonObject();
		assertEquals("静音", learned.get("ChannelName").getAsString());
		assertEquals("30201", learned.get("GroupId").getAsString());
		screen.resume();
		// On resume the grid lists the learned key 静音 before the two entries.
		assertEquals(Arrays.asList("电源", "音量+", "音量-", "静音", "添加功能键", "删除功能键"), keys(tv));

		// 删除功能键: every key shows its delete mark; one goes after the dialog
		key(tv, 5).itemView.performClick();
		// With the key added, 删除功能键 is at position 5. Pressing it shows complete_bt and each key's
		// delete mark.
		assertEquals(View.VISIBLE, tv.findViewById(R.id.complete_bt).getVisibility());
		RecyclerView.ViewHolder volumeDown = key(tv, 2);
		assertEquals(View.VISIBLE, volumeDown.itemView.findViewById(R.id.delete_img).getVisibility());
		volumeDown.itemView.findViewById(R.id.delete_img).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定删除此功能键?", shadowOf(dialog).getMessage().toString());
		// Confirming sends DeleteChannel with 音量-'s id 302003, and the row is gone from the grid
		// once the success toast shows.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowToast.showedToast("操作成功！"));
		assertEquals("302003", lastRequest("DeleteChannel").get("ChannelId").getAsString());
		assertEquals(Arrays.asList("电源", "音量+", "静音", "添加功能键", "删除功能键"), keys(tv));
	}

	/** edit_tv → the edit screen with the new name → 保存; returns the screen the edit screen started from */
	private Activity rename(ActivityController<? extends Activity> screen, String name) throws Exception {
		screen.get().findViewById(R.id.edit_tv).performClick();
		Intent edit = shadowOf(screen.get()).getNextStartedActivity();
		// Paused first so that the resume below runs the opener's return path, as after coming
		// back from the edit screen.
		screen.pause();
		final Activity binding = open(BindingAddActivity.class, edit).get();
		((EditText) binding.findViewById(R.id.device_name)).setText(name);
		binding.findViewById(R.id.keep_bt).performClick();
		// A toast means the save was refused. The wait stops on either outcome, and the next line
		// fails if a toast appeared.
		waitUntil(() -> binding.isFinishing() || ShadowToast.shownToastCount() > 0);
		assertEquals(0, ShadowToast.shownToastCount());
		return screen.resume().get();
	}

	/**
	 * Returns the first ChannelInfo entry of the newest UpdateDeviceChannel request, which is the
	 * channel just renamed.
	 */
	private JsonObject renamed() {
		return lastRequest("UpdateDeviceChannel").getAsJsonArray("ChannelInfo").get(0).getAsJsonObject();
	}

	@Test
	public void renameFromDetailScreensShowsTheNewName() throws Exception {
		connect();
		Activity dimmer = rename(openFromMine("00124B0001A10108", "调光灯"), "餐厅灯");
		assertEquals("餐厅灯", text(dimmer, R.id.title));
		// The icon sent with the new name is the channel's own, here lamp.
		assertEquals("lamp", renamed().get("AppChannelIcon").getAsString());

		Activity colour = rename(openFromMine("00124B0001A10801", null), "氛围灯");
		assertEquals("氛围灯", text(colour, R.id.title));
		assertEquals("300601", renamed().get("ChannelId").getAsString());
		assertEquals("lamp", renamed().get("AppChannelIcon").getAsString());

		// the 485 meter closes on edit; it shows the new name when opened again
		ActivityController<? extends Activity> meter = openFromMine("00124B0001A10E01", null);
		rename(meter, "总能耗");
		// The meter screen finishes itself on edit, so its new title is checked on a freshly
		// opened screen.
		assertTrue(meter.get().isFinishing());
		assertEquals("socket", renamed().get("AppChannelIcon").getAsString());
		assertEquals("总能耗", text(openFromMine("00124B0001A10E01", null).get(), R.id.title));
	}
}
