/*
 * Drives the sensor and detector screens over the connected socket from DetailJobsBase. Each test
 * opens a screen from the device list (control mode) or from My devices (management mode), has
 * cloud push readings with cloud.reading, then waits for labels, chart data, prompts or dialogs to
 * change. It then checks the requests cloud recorded: socket requests through received and
 * lastRequest, HTTP history requests through historyRequests. The chart checks compute their
 * expected ranges and labels from today's date, so they follow the clock at run time.
 * sensorUnitsAndBandsByTypeAndValue needs no socket: it fills a ChannelInfos bean and opens
 * DeviceSensorActivity directly.
 */
package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sensor and detector screens against the stand-in: readings and alarms it pushes, the history
 * it answers by range, and the linkages of the sensor's channel.
 */
public class DetailSensorJobsTest extends DetailJobsBase {
	/**
	 * MAC of the sensor the first two tests open; the assertions expect its channel "1" to be
	 * channel id 300901 with one linkage, 6001.
	 */
	private static final String CO2 = "00124B0001A10302";

	/** The history requests the screen made (HTTP form parameters) */
	private List<JsonObject> historyRequests() {
		// Keeps only requests whose path ends with the history endpoint, because the history goes
		// over HTTP while the other requests checked here go over the socket.
		List<JsonObject> out = new ArrayList<JsonObject>();
		// The loop holds the list's lock, so it does not iterate while another holder of that lock
		// appends to it.
		synchronized (cloud.received) {
			for (JsonObject r : cloud.received) {
				if (r.has("path") && r.get("path").getAsString().endsWith("api/autoUpload/getChannelAvgStatus")) {
					out.add(r);
				}
			}
		}
		return out;
	}

	/** Taps a range tab and waits for the chart the answer draws; checks the range asked for */
	private LineChartData tab(Activity screen, int id, String type, String from, String to) throws Exception {
		final LineChartView chart = (LineChartView) screen.findViewById(R.id.chart);
		// The reference before the tap is kept: an answer installs a different LineChartData
		// object, so a changed reference shows the reply has been drawn.
		final LineChartData before = chart.getLineChartData();
		screen.findViewById(id).performClick();
		waitUntil(() -> chart.getLineChartData() != before);
		// Takes the newest history request, the one this tab caused; the requests of earlier tabs
		// stay in the list.
		JsonObject asked = historyRequests().get(historyRequests().size() - 1);
		assertEquals(type, asked.get("type").getAsString());
		assertEquals(from, asked.get("startTime").getAsString());
		assertEquals(to, asked.get("endTime").getAsString());
		// Every tab asks for the same channel id, that of the CO2 sensor's channel 1.
		assertEquals("300901", asked.get("channelId").getAsString());
		return chart.getLineChartData();
	}

	/**
	 * The last x-axis label is the newest period on the chart; getLabelAsChars gives a char array,
	 * hence the new String.
	 */
	private static String lastLabel(LineChartData data) {
		List<AxisValue> labels = data.getAxisXBottom().getValues();
		return new String(labels.get(labels.size() - 1).getLabelAsChars());
	}

	/**
	 * Passing null as convertView builds a fresh row view each call, so the box's state comes from
	 * the adapter's data, not from an earlier view.
	 */
	private static CheckBox linkageSwitch(ListView list, int row) {
		return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.state_img);
	}

	@Test
	public void sensorShowsReadingsChartsAndLinkages() throws Exception {
		connect();
		final Activity sensor = openFromList(CO2, "1").get();
		// The value sent with the list, 600 ppm, shows the low band; the pushed 1200 then moves
		// the label to the high band.
		assertEquals("600", text(sensor, R.id.number));
		assertEquals("ppm", text(sensor, R.id.symbol_tv));
		assertEquals("低度污染", text(sensor, R.id.state_tv));
		cloud.reading(CO2, "1", "1200");
		waitUntil(() -> "1200".equals(text(sensor, R.id.number)));
		assertEquals("高度污染", text(sensor, R.id.state_tv));

		// this hour holds the reading sent with the list and the pushed one
		LocalDate today = LocalDate.now();
		// LocalDate prints as yyyy-MM-dd, so now is the date plus a space, ready for the day
		// range's times.
		String now = today + " ";
		LineChartData day = tab(sensor, R.id.day_tv, "d", now + "00:00:00", now + "23:59:59");
		// The day chart ends at the current hour, formatted as HH:00.
		assertEquals(new SimpleDateFormat("HH:00", Locale.ROOT).format(new Date()), lastLabel(day));
		List<PointValue> points = day.getLines().get(0).getValues();
		// The current hour averages the list's 600 and the pushed 1200, (600 + 1200) / 2 = 900.
		assertEquals(900f, points.get(points.size() - 1).getY(), 0.01);
		String mmdd = new SimpleDateFormat("MM-dd", Locale.ROOT).format(new Date());
		// The week runs from this ISO week's Monday to its Sunday; on a Wednesday, MONDAY moves
		// back two days and SUNDAY forward four. The week and month charts both end on today's
		// MM-dd label.
		assertEquals(mmdd, lastLabel(tab(sensor, R.id.week_tv, "w", today.with(DayOfWeek.MONDAY).toString(),
				today.with(DayOfWeek.SUNDAY).toString())));
		assertEquals(mmdd, lastLabel(tab(sensor, R.id.month_tv, "m", today.withDayOfMonth(1).toString(),
				today.with(TemporalAdjusters.lastDayOfMonth()).toString())));
		// The year runs from its first to its last day, and its last label is the current yyyy-MM.
		assertEquals(new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date()), lastLabel(tab(sensor, R.id.year_tv, "y",
				today.withDayOfYear(1).toString(), today.with(TemporalAdjusters.lastDayOfYear()).toString())));

		// the channel's linkage, switched off from the list
		final ListView links = (ListView) sensor.findViewById(R.id.linkage_rv);
		// Linkages load asynchronously; waiting for exactly one row also rules out a duplicate.
		waitUntil(() -> links.getAdapter() != null && links.getAdapter().getCount() == 1);
		TextView name = (TextView) links.getAdapter().getView(0, null, links).findViewById(R.id.linkage_tv);
		assertEquals("二氧化碳超标开风扇", name.getText().toString());
		CheckBox on = linkageSwitch(links, 0);
		assertTrue(on.isChecked());
		// The press flag is set so the click comes as from a finger.
		on.setPressed(true);
		on.performClick();
		waitUntil(() -> ShadowToast.showedToast("操作成功！"));
		// Command "0" switches the checked linkage 6001 off.
		assertEquals("0", lastRequest("OperateLinkModel").get("Command").getAsString());
		assertEquals("6001", lastRequest("OperateLinkModel").get("LinkedModelId").getAsString());

		// PM2.5's live readings take the bands the screen opens with
		final Activity pm = openFromList("00124B0001A10301", "1").get();
		// The values go up and then back down, so each push sets the band anew instead of only
		// raising it; 130, 160 and 180 fall between the PM2.5 bounds listed in the table test
		// (120, 150, 175).
		for (String[] band : new String[][] { { "160", "中度污染" }, { "180", "高度污染" }, { "130", "低度污染" } }) {
			cloud.reading("00124B0001A10301", "1", band[0]);
			waitUntil(() -> band[0].equals(text(pm, R.id.number)));
			assertEquals(band[1], text(pm, R.id.state_tv));
		}
	}

	@Test
	public void managedSensorDeletesALinkageAfterTheDialogAndAddsOne() throws Exception {
		connect();
		// With a null row, the tap on the sensor must lead straight to its screen; if it led to a
		// channel list, no row would match and the helper would fail.
		final Activity sensor = openFromMine(CO2, null).get();
		// Management mode shows the edit control and each linkage row's delete button.
		assertEquals(View.VISIBLE, sensor.findViewById(R.id.edit_tv).getVisibility());
		final ListView links = (ListView) sensor.findViewById(R.id.linkage_rv);
		waitUntil(() -> links.getAdapter() != null && links.getAdapter().getCount() == 1);
		View row = links.getAdapter().getView(0, null, links);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());

		// switching is refused here: the box keeps its state and nothing is sent
		CheckBox on = linkageSwitch(links, 0);
		on.setPressed(true);
		on.performClick();
		// Checked at once, without waiting: the click leaves the box checked and no
		// OperateLinkModel request is recorded.
		assertTrue(on.isChecked());
		assertTrue(received("OperateLinkModel").isEmpty());

		row.findViewById(R.id.delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定删除此联动模式?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for both the toast and the empty list, since the row disappears only after the
		// reply.
		waitUntil(() -> ShadowToast.showedToast("操作成功！") && links.getAdapter().getCount() == 0);
		assertEquals("6001", lastRequest("DeleteLinkedDevice").get("LinkedModelId").getAsString());

		// add_link opens the sensor's linkage editor with the sensor's gateway
		sensor.findViewById(R.id.add_link).performClick();
		// add_link starts its screen for a result, so it is read with
		// getNextStartedActivityForResult.
		Intent add = shadowOf(sensor).getNextStartedActivityForResult().intent;
		assertEquals(SensorLinkageActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("2001", add.getStringExtra("GatewayId"));
		assertEquals("A1B2C3D4E5F60001", add.getStringExtra("GatewaySeq"));
		assertEquals("300901", add.getStringExtra("ChannelId"));
	}

	/** The screen as the device list opens it, for a channel of the type holding the value */
	private static Activity sensorScreen(String type, String number, String value) {
		// Building the bean by hand lets any type, channel number and value be tried without the
		// socket or cloud's data.
		ChannelInfos bean = new ChannelInfos();
		bean.setDeviceType(type);
		bean.setChannelNumber(number);
		bean.setChannelValue(value);
		bean.setChannelName("传感器");
		bean.setChannelId("1");
		bean.setDeviceMac("00124B0001A1FFFF");
		return open(DeviceSensorActivity.class, new Intent().putExtra("bean", bean)).get();
	}

	@Test
	public void sensorUnitsAndBandsByTypeAndValue() throws Exception {
		// Control mode, as openFromList sets it, so the screen opens as from the device list.
		MyApplication.setDeviceState(false);
		// Each case holds device type, channel number, value, unit and band label. Neighbouring
		// values pin a bound: for 0305, 99 is 偏暗 and 100 is 舒适. 3001's channel 4 takes the same
		// Lux bands as 0305.
		String[][] cases = { { "0305", "1", "99", "Lux", "偏暗" }, { "0305", "1", "100", "Lux", "舒适" },
				{ "0305", "1", "500", "Lux", "明亮" }, { "0305", "1", "1000", "Lux", "较明亮" },
				{ "0301", "1", "119", "ug/m³", "正常" }, { "0301", "1", "120", "ug/m³", "低度污染" },
				{ "0301", "1", "150", "ug/m³", "中度污染" }, { "0301", "1", "175", "ug/m³", "高度污染" },
				{ "0303", "1", "80", "ug/m³", "正常" }, { "0302", "1", "449", "ppm", "正常" },
				{ "0302", "1", "450", "ppm", "低度污染" }, { "0302", "1", "1000", "ppm", "中度污染" },
				{ "0302", "1", "2500", "ppm", "高度污染" }, { "0501", "1", "100", "ppm", "低度污染" },
				{ "0501", "1", "200", "ppm", "中度污染" }, { "0501", "1", "500", "ppm", "高度污染" },
				{ "0307", "1", "1", "ppm", "超标" }, { "0307", "1", "0", "ppm", "正常" },
				{ "3001", "4", "50", "Lux", "偏暗" }, { "3001", "4", "1000", "Lux", "较明亮" } };
		for (String[] c : cases) {
			Activity screen = sensorScreen(c[0], c[1], c[2]);
			// Prefixes each failure message with the type and value of the failing case.
			String which = c[0] + " " + c[2];
			assertEquals(which, c[2], text(screen, R.id.number));
			assertEquals(which, c[3], text(screen, R.id.symbol_tv));
			assertEquals(which, View.VISIBLE, screen.findViewById(R.id.state_tv).getVisibility());
			assertEquals(which, c[4], text(screen, R.id.state_tv));
		}
		// temperature and humidity: no band; 3001's temperature is shown as a decimal
		String[][] climate = { { "0304", "1", "25", "25", "°C" }, { "0304", "2", "45", "45", "%" },
				{ "3001", "1", "23", "23.0", "°C" }, { "3001", "2", "50", "50", "%" } };
		for (String[] c : climate) {
			Activity screen = sensorScreen(c[0], c[1], c[2]);
			assertEquals(c[3], text(screen, R.id.number));
			assertEquals(c[4], text(screen, R.id.symbol_tv));
			assertEquals(View.GONE, screen.findViewById(R.id.state_tv).getVisibility());
		}
	}

	/** The window draws a frame, which runs the image's animation */
	private static void drawFrame(Activity screen) {
		View root = screen.getWindow().getDecorView();
		// Drawing the decor view into a bitmap of its own size runs one frame, which steps the
		// view's animation so hasStarted and hasEnded reflect it.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void helpButtonAlarmShakesAndIsResetFromItsPrompt() throws Exception {
		connect();
		final Activity help = openFromList("00124B0001A10502", "1").get();
		final TextView prompt = (TextView) help.findViewById(R.id.cancel_tv);
		// The same Animation object is checked before the alarm, during it and after the reset.
		Animation shake = help.findViewById(R.id.img).getAnimation();
		assertEquals(View.GONE, prompt.getVisibility());
		drawFrame(help);
		// Before any alarm, a frame finds the shake ended, not running.
		assertTrue(shake.hasEnded());
		cloud.reading("00124B0001A10502", "1", "1");
		waitUntil(() -> prompt.getVisibility() == View.VISIBLE);
		assertEquals("提示： 有人求助！", prompt.getText().toString());
		drawFrame(help);
		// After reading "1", the next frame finds the shake started and still running.
		assertTrue(shake.hasStarted() && !shake.hasEnded());

		prompt.performClick();
		// The prompt hides at once on the tap, before any answer.
		assertEquals(View.GONE, prompt.getVisibility());
		// Two handled pushes name this MAC: the alarm and a second one that comes after the reset
		// request.
		waitUntil(() -> pushed("00124B0001A10502") == 2);
		assertTrue(shake.hasEnded());
		JsonObject reset = lastRequest("ResetHellpButton");
		assertEquals("2001", reset.get("GatewayId").getAsString());
		assertEquals("A1B2C3D4E5F60001", reset.get("GatewaySeq").getAsString());
		assertEquals("00124B0001A10502", reset.get("DeviceMac").getAsString());
		assertEquals("1", reset.get("ChannelNumber").getAsString());
		// The second push leaves the prompt hidden.
		assertEquals(View.GONE, prompt.getVisibility());

		// a presence detector's linkage, switched on from its list
		Activity presence = openFromList("00124B0001A10306", "1").get();
		// The presence detector lists its linkages in detector_rv, not in linkage_rv.
		final ListView links = (ListView) presence.findViewById(R.id.detector_rv);
		waitUntil(() -> links.getAdapter() != null && links.getAdapter().getCount() == 1);
		CheckBox off = linkageSwitch(links, 0);
		off.setPressed(true);
		off.performClick();
		waitUntil(() -> ShadowToast.showedToast("成功"));
		// Command "1" switches linkage 6002 on; this screen's success toast is "成功", not the
		// sensor screen's text.
		assertEquals("1", lastRequest("OperateLinkModel").get("Command").getAsString());
		assertEquals("6002", lastRequest("OperateLinkModel").get("LinkedModelId").getAsString());
	}

	@Test
	public void detectorPromptsByType() throws Exception {
		connect();
		String[][] cases = { { "00124B0001A10503", "提示：门磁被推开!" }, { "00124B0001A10306", "提示： 有人经过" },
				{ "00124B0001A10307", "提示： 烟雾超标" } };
		// Every detector is opened in the same session: reading "1" shows its prompt and "0" hides
		// it again.
		for (String[] c : cases) {
			Activity detector = openFromList(c[0], "1").get();
			final TextView prompt = (TextView) detector.findViewById(R.id.cancel_tv);
			cloud.reading(c[0], "1", "1");
			waitUntil(() -> prompt.getVisibility() == View.VISIBLE);
			assertEquals(c[1], prompt.getText().toString());
			cloud.reading(c[0], "1", "0");
			waitUntil(() -> prompt.getVisibility() == View.GONE);
		}
	}
}
