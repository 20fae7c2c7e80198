package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.google.gson.JsonObject;

import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The device screens in control mode, opened from the room's device list, against the stand-in
 * gateway: each command reaches it, and the UploadData it pushes back sets what the screen shows.
 */
public class DetailControlJobsTest extends DetailJobsBase {

	private JsonObject lastControl() {
		return lastRequest("Control");
	}

	@Test
	public void lightSwitchSendsTheOppositeStateAndFollowsThePush() throws Exception {
		connect();
		final Activity light = openFromList("00124B0001A10101", "1").get();
		assertEquals("主灯", text(light, R.id.title));
		assertEquals(R.drawable.icon_switch, image(light, R.id.lamp_cb));

		// The first click sends "1" and the second sends "0". The icon changes only once the
		// gateway's push has come back.
		light.findViewById(R.id.lamp_cb).performClick();
		// Waiting on both the toast and the icon means the command's reply and the state push have
		// both been handled before the request is read.
		waitUntil(() -> ShadowToast.showedToast("操作成功！") && image(light, R.id.lamp_cb) == R.drawable.icon_off);
		assertEquals("Default", lastControl().get("CommandType").getAsString());
		assertEquals("1", lastControl().get("Command").getAsString());

		light.findViewById(R.id.lamp_cb).performClick();
		waitUntil(() -> image(light, R.id.lamp_cb) == R.drawable.icon_switch);
		assertEquals("0", lastControl().get("Command").getAsString());
	}

	@Test
	public void dimmerTogglesAndSendsTheBarLevel() throws Exception {
		connect();
		final Activity dimmer = openFromList("00124B0001A10108", "1").get();
		final SeekBar bar = (SeekBar) dimmer.findViewById(R.id.seekbar);
		// Tapping the lamp image sends a level of 50 rather than a plain on/off command, and the
		// bar and icon take that level.
		dimmer.findViewById(R.id.dimmer_img).performClick();
		waitUntil(() -> ShadowToast.showedToast("操作成功！"));
		assertEquals("50", lastControl().get("Command").getAsString());
		assertEquals(50, bar.getProgress());
		assertEquals(R.drawable.light5, image(dimmer, R.id.dimmer_img));

		bar.setProgress(73);
		// Calling setProgress from code never calls onStopTrackingTouch, which is where the level
		// goes out, so the test calls the listener itself. Waiting for a second Control request
		// keeps lastControl from returning the tap's 50.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitUntil(() -> received("Control").size() == 2);
		assertEquals("73", lastControl().get("Command").getAsString());
	}

	@Test
	public void dimmerFollowsOnlyItsOwnLampInBothModes() throws Exception {
		twin("00124B0001A10108", "00124B0001A20108");
		connect();
		final Activity dimmer = openFromList("00124B0001A10108", "1").get();
		final SeekBar bar = (SeekBar) dimmer.findViewById(R.id.seekbar);
		// a report of this lamp moves the bar; another dimmer's, on the same channel number, does not
		cloud.control("00124B0001A10108", "1", "100");
		waitUntil(() -> bar.getProgress() == 100);
		// Together with 50 giving light5 and 9 giving light0, the expected icons step once per ten
		// levels.
		assertEquals(R.drawable.light10, image(dimmer, R.id.dimmer_img));
		cloud.control("00124B0001A20108", "1", "40");
		// The bar check only means something once the other lamp's push has arrived, so the test
		// waits for that push before asserting the bar stayed at 100.
		waitUntil(() -> pushed("00124B0001A20108") == 1);
		assertEquals(100, bar.getProgress());
		cloud.control("00124B0001A10108", "1", "9");
		waitUntil(() -> bar.getProgress() == 9);
		assertEquals(R.drawable.light0, image(dimmer, R.id.dimmer_img));

		// management mode: the bar sends nothing but follows the gateway's reports
		final Activity managed = openFromMine("00124B0001A10108", "调光灯").get();
		final SeekBar managedBar = (SeekBar) managed.findViewById(R.id.seekbar);
		// The count is taken before the tap so that the last check proves the tap sent nothing in
		// management mode. Waiting for the 64 push first gives the tap time to be handled.
		int sent = received("Control").size();
		managed.findViewById(R.id.dimmer_img).performClick();
		cloud.control("00124B0001A10108", "1", "64");
		waitUntil(() -> managedBar.getProgress() == 64);
		assertEquals(sent, received("Control").size());
	}

	@Test
	public void colourLampSwitchesAndSendsItsPalette() throws Exception {
		twin("00124B0001A10801", "00124B0001A20801");
		connect();
		final Activity lamp = openFromList("00124B0001A10801", "1").get();
		lamp.findViewById(R.id.lamp_cb).performClick();
		waitUntil(() -> image(lamp, R.id.lamp_cb) == R.drawable.icon_off);
		assertEquals("Default", lastControl().get("CommandType").getAsString());
		assertEquals("1", lastControl().get("Command").getAsString());

		// white, green, blue, red, three digits each
		((SeekBar) lamp.findViewById(R.id.white_seekbar)).setProgress(5);
		((SeekBar) lamp.findViewById(R.id.green_seekbar)).setProgress(0);
		((SeekBar) lamp.findViewById(R.id.blue_seekbar)).setProgress(128);
		((SeekBar) lamp.findViewById(R.id.red_seekbar)).setProgress(255);
		// Pressing send packs the bars into a Palette command: 5, 0, 128 and 255 become
		// 005000128255.
		lamp.findViewById(R.id.send).performClick();
		// The switch click above was the first Control request, so this waits for the second.
		waitUntil(() -> received("Control").size() == 2);
		assertEquals("Palette", lastControl().get("CommandType").getAsString());
		assertEquals("005000128255", lastControl().get("Command").getAsString());

		// another colour lamp's report leaves the bars alone; this lamp's report sets them
		final int n = pushed("00124B0001A20801");
		cloud.control("00124B0001A20801", "1", "1");
		waitUntil(() -> pushed("00124B0001A20801") > n);
		// Red still holds the 255 set above and the switch still shows icon_off, so the other
		// lamp's report changed nothing here.
		assertEquals(255, ((SeekBar) lamp.findViewById(R.id.red_seekbar)).getProgress());
		assertEquals(R.drawable.icon_off, image(lamp, R.id.lamp_cb));
		final SeekBar green = (SeekBar) lamp.findViewById(R.id.green_seekbar);
		synchronized (cloud) {
			channel("00124B0001A10801", "1").addProperty("ChannelStatus", "000064000200");
		}
		cloud.control("00124B0001A10801", "1", "0");
		waitUntil(() -> green.getProgress() == 64);
		// Command "0" in the same report also returns the switch to icon_switch.
		assertEquals(200, ((SeekBar) lamp.findViewById(R.id.red_seekbar)).getProgress());
		assertEquals(R.drawable.icon_switch, image(lamp, R.id.lamp_cb));
	}

	@Test
	public void curtainAndValveOpenStopAndClose() throws Exception {
		connect();
		final Activity curtain = openFromList("00124B0001A10201", "1").get();
		final android.view.View left = curtain.findViewById(R.id.curtain_left);
		// The three arrays line up by index: open sends "1", stop sends "0" and close sends "2",
		// and each button shows its pressed icon.
		int[] buttons = { R.id.open, R.id.stop, R.id.close };
		int[] pressed = { R.drawable.icon_open_pressed, R.drawable.icon_stop_pressed, R.drawable.icon_close_pressed };
		String[] commands = { "1", "0", "2" };
		for (int i = 0; i < 3; i++) {
			// Keeps the current animation so the wait can tell when the push has started a new
			// one.
			final android.view.animation.Animation before = left.getAnimation();
			curtain.findViewById(buttons[i]).performClick();
			// the panels move when the curtain reports its new state
			waitUntil(() -> left.getAnimation() != before);
			assertEquals(commands[i], lastControl().get("Command").getAsString());
			assertEquals(pressed[i], image(curtain, buttons[i]));
		}
		// Close was pressed last, so open is back to its default icon; only the last pressed
		// button keeps its pressed image.
		assertEquals(R.drawable.icon_open_defult, image(curtain, R.id.open));

		final Activity valve = openFromList("00124B0001A10505", "1").get();
		for (int i = 0; i < 3; i++) {
			// The valve has no panels to animate, so each step waits for one more Control request
			// instead; n is the count expected after the click.
			final int n = received("Control").size() + 1;
			valve.findViewById(buttons[i]).performClick();
			waitUntil(() -> received("Control").size() == n);
			assertEquals(commands[i], lastControl().get("Command").getAsString());
			assertEquals(pressed[i], image(valve, buttons[i]));
		}
		waitUntil(() -> ShadowToast.showedToast("操作成功！"));
	}

	/**
	 * Returns the values of the chart's first line, the only line these tests read.
	 */
	private static List<PointValue> points(LineChartView chart) {
		return chart.getLineChartData().getLines().get(0).getValues();
	}

	/**
	 * True only when the line has at least one point and every point sits at y. An empty line
	 * gives false, so a chart not yet filled never passes.
	 */
	private static boolean charted(LineChartView chart, float y) {
		for (PointValue p : points(chart)) {
			if (p.getY() != y) {
				return false;
			}
		}
		return !points(chart).isEmpty();
	}

	@Test
	public void metersReadOnOpenSwitchAndChartTheChosenQuantity() throws Exception {
		connect();
		final Activity meter = openFromList("00124B0001A10403", "1").get();
		// Opening the meter sends GetPower as the first Control request, and the screen then shows
		// 220.0.
		waitUntil(() -> "220.0".equals(text(meter, R.id.electricity_tv)));
		assertEquals("GetPower", received("Control").get(0).get("CommandType").getAsString());
		assertEquals(R.drawable.icon_off, image(meter, R.id.lamp_cb));

		// the 功率 tab: the next reading shows the power, and the chart today's power with a label a point
		meter.findViewById(R.id.month_tv).performClick();
		// After the tab is chosen, a fresh report is needed before the display switches to the
		// power value 330.0.
		cloud.report("00124B0001A10403");
		final LineChartView chart = (LineChartView) meter.findViewById(R.id.chart);
		waitUntil(() -> "330.0".equals(text(meter, R.id.electricity_tv)) && charted(chart, 330f));
		// The chart has one x-axis label per point.
		assertEquals(points(chart).size(), chart.getLineChartData().getAxisXBottom().getValues().size());

		meter.findViewById(R.id.lamp_cb).performClick();
		// Switching off sends "0", and the reading drops to 0.0.
		waitUntil(() -> image(meter, R.id.lamp_cb) == R.drawable.icon_switch && "0.0".equals(text(meter, R.id.electricity_tv)));
		assertEquals("0", lastControl().get("Command").getAsString());

		// the metering socket shows its energy; the 电量 tab charts it
		final Activity socket = openFromList("00124B0001A10401", "1").get();
		waitUntil(() -> "1.20".equals(text(socket, R.id.electricity_tv)));
		socket.findViewById(R.id.lamp_cb).performClick();
		// This screen's success toast ends with an ASCII "!", unlike the full-width "！" of the
		// other screens, so the exact string matters.
		waitUntil(() -> ShadowToast.showedToast("操作成功!") && image(socket, R.id.lamp_cb) == R.drawable.icon_off);
		socket.findViewById(R.id.year_tv).performClick();
		final LineChartView energy = (LineChartView) socket.findViewById(R.id.chart);
		// On the energy tab every charted point is the 1.20 reading.
		waitUntil(() -> charted(energy, 1.2f));

		// the switch screen opened for the socket shows the reading it asks for
		final Activity plain = open(DeviceLightingActivity.class, new Intent(socket.getIntent())).get();
		assertEquals(View.VISIBLE, plain.findViewById(R.id.electricity_rl).getVisibility());
		waitUntil(() -> "1.20".equals(text(plain, R.id.electricity_tv)));
	}

	/**
	 * Returns the resource id of the image in the latest toast's custom view, read as the view's
	 * first child. A toast without a custom view fails here.
	 */
	private static int toastIcon() {
		ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
		return shadowOf(((ImageView) view.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rfidDoorOpensFromTheApp() throws Exception {
		connect();
		Activity door = openFromList("00124B0001A10A01", "1").get();
		// The settings row stays hidden in control mode; the password form belongs to management
		// mode.
		assertEquals(View.GONE, door.findViewById(R.id.set_ll).getVisibility());
		door.findViewById(R.id.rfid_bt).performClick();
		waitUntil(() -> "APP控制".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.icon_btn, toastIcon());
		JsonObject open = lastControl();
		assertEquals("RFID", open.get("CommandType").getAsString());
		assertEquals("1", open.get("ChannelNumber").getAsString());
		assertEquals("1", open.get("Command").getAsString());
	}

	@Test
	public void rfidDoorEventsShowTheirTextsAndIcons() throws Exception {
		twin("00124B0001A10A01", "00124B0001A20A01");
		connect();
		// The screen only has to be open to show the event toasts, so no reference to it is kept.
		openFromList("00124B0001A10A01", "1");
		// Each row holds the channel, the value and the expected toast text. Channel 1 carries the
		// door events and channel 4 the bell; the values 1 and 0 on channel 1 share icon_btn.
		String[][] events = { { "1", "1", "手动开门" }, { "1", "0", "门禁打卡已关闭" }, { "1", "3", "刷卡开门" },
				{ "1", "4", "密码开门" }, { "4", "1", "有人按门铃" } };
		int[] icons = { R.drawable.icon_btn, R.drawable.icon_btn, R.drawable.icon_swiping_card, R.drawable.icon_password_open,
				R.drawable.icon_doorbell };
		for (int i = 0; i < events.length; i++) {
			final String expected = events[i][2];
			cloud.reading("00124B0001A10A01", events[i][0], events[i][1]);
			waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(icons[i], toastIcon());
		}
		// another door's bell rings on its own screen only
		cloud.reading("00124B0001A20A01", "4", "1");
		// Once the other door's push has been handled, the toast count is still the five from the
		// events above.
		waitUntil(() -> pushed("00124B0001A20A01") == 1);
		assertEquals(5, ShadowToast.shownToastCount());
	}

	@Test
	public void rfidPasswordFormSendsOldAndNewOrRefuses() throws Exception {
		connect();
		// management mode, with the extras the channel list passes
		MyApplication.setDeviceState(true);
		// The screen is opened straight from an intent, so the extras the channel list would pass
		// are spelled out here.
		Activity door = open(DeviceRfidActivity.class, new Intent().putExtra("ChannelNumber", "1").putExtra("ChannelName", "门禁")
				.putExtra("ChannelId", "302101").putExtra("DeviceMac", "00124B0001A10A01").putExtra("GatewaySeq", "A1B2C3D4E5F60001")
				.putExtra("GatewayId", "2001").putExtra("DeviceId", "3021").putExtra("ChannelIcon", "doorlock")
				.putExtra("position", "0").putExtra("DeviceType", "0A01")).get();
		// The app-open button is hidden in this mode.
		assertEquals(View.GONE, door.findViewById(R.id.rfid_bt).getVisibility());
		// Each refused row is valid up to one field, which pins the order of the checks: old
		// empty, old not six digits, new empty, new not six digits, confirmation empty, then
		// mismatch.
		String[][] refused = { { "", "654321", "654321", "旧密码不能为空！" }, { "12345", "654321", "654321", "旧密码只能为6位数！" },
				{ "123456", "", "654321", "新密码不能为空！" }, { "123456", "65432109", "654321", "新密码只能为6位数！" },
				{ "123456", "654321", "", "确认密码不能为空！" }, { "123456", "654321", "654322", "两次密码不一致！" } };
		for (String[] form : refused) {
			fill(door, form[0], form[1], form[2]);
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused forms reached the gateway.
		assertTrue(received("Control").isEmpty());

		fill(door, "123456", "654321", "654321");
		// Waits for the device push that follows the accepted form before reading the request.
		waitUntil(() -> pushed("00124B0001A10A01") == 1);
		JsonObject set = lastControl();
		assertEquals("RFID", set.get("CommandType").getAsString());
		// The password request uses channel number 3, while the app-open command uses 1.
		assertEquals("3", set.get("ChannelNumber").getAsString());
		assertEquals("313233343536363534333231", set.get("Command").getAsString());
	}

	/**
	 * Fills all three fields, then submits. Refusals show their toast at once, so callers read it
	 * without waiting.
	 */
	private static void fill(Activity door, String old, String password, String confirm) {
		((EditText) door.findViewById(R.id.rfid_keyword_et)).setText(old);
		((EditText) door.findViewById(R.id.new_keyword_et)).setText(password);
		((EditText) door.findViewById(R.id.confirm_keyword_et)).setText(confirm);
		door.findViewById(R.id.rfid_keyword_bt).performClick();
	}

	@Test
	public void meter485ShowsThePushedFrames() throws Exception {
		connect();
		final Activity meter = openFromList("00124B0001A10E01", "1").get();
		assertEquals("能耗", text(meter, R.id.title));
		cloud.report("00124B0001A10E01");
		// Waits on the energy reading, then reads voltage and current without waiting, so both
		// must be shown by then.
		waitUntil(() -> "656.36".equals(text(meter, R.id.energy_tv)));
		assertEquals("220.000", text(meter, R.id.voltage_tv));
		assertEquals("2.270", text(meter, R.id.electric_tv));
	}

	@Test
	public void meter485DecodesFramesByLength() throws Exception {
		connect();
		ActivityController<? extends Activity> screen = openFromList("00124B0001A10E01", "1");
		final Activity meter = screen.get();
		// the frames the gateway sent when the list was read come first
		waitUntil(() -> pushed("Zigbee_485") == 2);
		// 24 digits: voltage 0x0DC × 10^(3-3), current 0x3E8 × 10^(0-3)
		frame("0103080" + "0DC" + "000" + "3" + "0" + "3E8" + "000" + "0" + "00");
		assertEquals("220.000", text(meter, R.id.voltage_tv));
		assertEquals("1.000", text(meter, R.id.electric_tv));
		// 26 digits: two more at the end
		frame("0103080" + "08C" + "000" + "2" + "0" + "0FA" + "000" + "1" + "00" + "AB");
		// 0x08C is 140, and with exponent digit 2 it gives 140 × 10^(2-3) = 14. 0x0FA is 250, and
		// with exponent 1 it gives 250 × 10^(1-3) = 2.5.
		assertEquals("14.000", text(meter, R.id.voltage_tv));
		assertEquals("2.500", text(meter, R.id.electric_tv));
		// 18 and 16 digits: pulses (high word × 65536 + low word) / 100
		frame("010304" + "0001" + "0064" + "00" + "AB");
		// 0x0001 × 65536 + 0x0064 = 65636 pulses, and 65636 / 100 = 656.36. In the next frame
		// 0x2710 is 10000, giving 100.0.
		assertEquals("656.36", text(meter, R.id.energy_tv));
		frame("010304" + "0000" + "2710" + "00");
		assertEquals("100.0", text(meter, R.id.energy_tv));
		// "ff" and frames of other lengths change nothing
		frame("ff");
		frame("0103080" + "0DC" + "000" + "3" + "0" + "3E8" + "00");
		frame("0103080" + "0DC" + "000" + "3" + "0" + "3E8" + "000" + "0" + "00" + "ABCD");
		// The 20-digit and 28-digit frames leave the last values, 14.000 and 100.0, in place.
		assertEquals("14.000", text(meter, R.id.voltage_tv));
		assertEquals("100.0", text(meter, R.id.energy_tv));
		// back from a pause (another screen on top) the frames still show
		screen.pause().resume();
		frame("010304" + "0000" + "03E8" + "00");
		// 0x03E8 is 1000 pulses, and 1000 / 100 = 10.0.
		assertEquals("10.0", text(meter, R.id.energy_tv));
	}

	/** The gateway passes a 485 frame through; waits until the app has handled it */
	private void frame(final String data) throws Exception {
		// Builds a Zigbee_485 pass-through push in the shape the gateway sends.
		JsonObject z = new JsonObject();
		z.addProperty("Type", "Zigbee_485");
		z.addProperty("State", "Success");
		z.addProperty("DeviceType", "0E01");
		z.addProperty("PassThroughData", data);
		cloud.push(z);
		// Quoting the data matches it as a complete JSON string value rather than as part of a
		// longer frame. Every frame in this class is distinct, so a count of one marks this push.
		waitUntil(() -> pushed("\"" + data + "\"") == 1);
	}
}
