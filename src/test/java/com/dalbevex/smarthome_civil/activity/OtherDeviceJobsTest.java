/*
 * Drives the Mine tab's other-device list under Robolectric, against the socket server that
 * connect() logs into. One test adds, renames, deletes and then plays a camera; the other checks
 * that the add and edit dialogs refuse bad input. otherDevices() opens the list through
 * MainActivity and waits for the one camera user 1 starts with. fill() types into whichever dialog
 * is on top, so each click that opens a dialog must come right before it. Each step checks the
 * toast and the list on screen, and also the request the server recorded through received().
 */
package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalbevex.smarthome_civil.R;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Other devices (Mine tab → 其他设备): user 1 has 客厅摄像头, a camera whose link plays in the details screen.
 */
public class OtherDeviceJobsTest extends UserJobsBase {
	/**
	 * The link the rename gives the first camera; the details screen's VideoView must end up
	 * playing it.
	 */
	private static final String LINK = "http://127.0.0.1:8080/video/camera.mp4";

	/**
	 * connect() must run first. The wait for exactly one row fits a user who holds only the one
	 * camera.
	 */
	private ActivityController<MineOtherActivity> otherDevices() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.mine_ll).performClick();
		// Idling lets the tab switch settle before other_tv is looked up and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.other_tv).performClick();
		ActivityController<MineOtherActivity> other = next(main, MineOtherActivity.class);
		waitUntil(listed(rows(other), 1));
		return other;
	}

	private static ListView rows(ActivityController<MineOtherActivity> other) {
		return (ListView) other.get().findViewById(R.id.gateway_lv);
	}

	private static String name(ListView lv, int i) {
		return ((TextView) lv.getChildAt(i).findViewById(R.id.device_tv)).getText().toString();
	}

	/** Types name and link into the dialog on top and confirms */
	private static void fill(String name, String link) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// In layout order, the first EditText is taken as the name field and the second as the
		// link field.
		List<EditText> fields = all(dialog.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(name);
		fields.get(1).setText(link);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void otherDevicesAreAddedEditedDeletedAndPlayed() throws Exception {
		connect();
		ActivityController<MineOtherActivity> other = otherDevices();
		ListView lv = rows(other);
		assertEquals("客厅摄像头", name(lv, 0));

		other.get().findViewById(R.id.more_tv).performClick();
		fill("门口摄像头", "http://127.0.0.1:8080/video/door.mp4");
		waitToast("添加成功！");
		// listed() also requires two laid-out child views, so getChildAt(1) below finds the new
		// row.
		waitUntil(listed(lv, 2));
		assertEquals("门口摄像头", name(lv, 1));
		JsonObject added = received("AddOtherDevice").get(0);
		assertEquals("Camera", added.get("DeviceType").getAsString());
		assertEquals("http://127.0.0.1:8080/video/door.mp4", added.get("DeviceInfo").getAsString());

		// The edit and delete buttons sit in the row's slide menu, which opens only after the
		// drag.
		slide(lv.getChildAt(0));
		lv.getChildAt(0).findViewById(R.id.edit_tv).performClick();
		fill("客厅监控", LINK);
		waitToast("修改成功！");
		// A rename leaves the row count at two, so this waits on the row's text instead. It
		// fetches the ListView again on each poll.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "客厅监控".equals(name(rows(other), 0));
			}
		});
		assertEquals("客厅监控", received("UpdateOtherDevice").get(0).get("DeviceNewName").getAsString());

		// Row 1 is the door camera added above; deleting it leaves the renamed camera alone at
		// position 0.
		slide(lv.getChildAt(1));
		lv.getChildAt(1).findViewById(R.id.delete_tv).performClick();
		waitToast("删除成功！");
		waitUntil(listed(lv, 1));
		assertEquals("客厅监控", name(lv, 0));

		tap(lv.getChildAt(0));
		ActivityController<MineOtherDetailsActivity> details = next(other.get(), MineOtherDetailsActivity.class);
		assertEquals("客厅监控", ((TextView) details.get().findViewById(R.id.title)).getText().toString());
		VideoView video = (VideoView) details.get().findViewById(R.id.video);
		assertEquals(LINK, shadowOf(video).getVideoPath());
	}

	@Test
	public void otherDeviceDialogsRefuseEmptyOrTakenNames() throws Exception {
		connect();
		ActivityController<MineOtherActivity> other = otherDevices();
		other.get().findViewById(R.id.more_tv).performClick();
		// An empty field is refused at once. The toast is read without waiting, and no
		// AddOtherDevice request has gone out.
		fill("", LINK);
		assertEquals("设备名称不能为空！", ShadowToast.getTextOfLatestToast());
		other.get().findViewById(R.id.more_tv).performClick();
		fill("门口摄像头", "");
		assertEquals("设备链接不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(received("AddOtherDevice").isEmpty());
		other.get().findViewById(R.id.more_tv).performClick();
		// A name that is already taken is refused later, so this toast is waited for rather than
		// read at once.
		fill("客厅摄像头", LINK);
		waitToast("设备名称已存在！");

		ListView lv = rows(other);
		slide(lv.getChildAt(0));
		lv.getChildAt(0).findViewById(R.id.edit_tv).performClick();
		fill("", LINK);
		assertEquals("新设备名称不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(received("UpdateOtherDevice").isEmpty());
	}
}
