package com.dalbevex.smarthome_civil.service;

import static com.dalbevex.smarthome_civil.activity.AccountJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalbevex.smarthome_civil.StandInTestBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 传感器报警：登录后的App启动 ServerPushService，网关上报的 UploadData 落在报警区间时发出通知。
 */
public class SensorAlarmJobsTest extends StandInTestBase {

	/** 已发出的通知（服务按发出的次序编号，从1开始）：标题/内容 */
	private static List<String> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> out = new ArrayList<String>();
		// This relies on the ids running from 1 to the shadow's size, in the order the
		// notifications were posted.
		for (int id = 1; id <= shadowOf(manager).size(); id++) {
			Notification n = shadowOf(manager).getNotification(id);
			// Each entry reads "title/text", e.g. "CO2传感器0302/中度污染".
			out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return out;
	}

	@Test
	public void signedInAppNotifiesTheGatewaysAlarms() throws Exception {
		signIn("13800000001", "123456");
		// Robolectric only records startService calls, so the test takes the intent that sign-in
		// queued and checks that it targets ServerPushService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServerPushService.class.getName(), started.getComponent().getClassName());
		// Create and then startCommand with flags 0 and startId 1, run by hand, stand in for the
		// system starting the service.
		Robolectric.buildService(ServerPushService.class, started).create().startCommand(0, 1);

		// A CO2 reading of 1500 must give 中度污染. Smoke (0307) at 4200 must give 高度污染. Sensor 0306
		// at 1 must give "有人", titled just "0306".
		cloud.reading("00124B0001A10302", "1", "1500");
		waitUntil(() -> notifications().contains("CO2传感器0302/中度污染"));
		cloud.reading("00124B0001A10307", "1", "4200");
		waitUntil(() -> notifications().contains("烟雾探测器0307/高度污染"));
		cloud.reading("00124B0001A10306", "1", "1");
		waitUntil(() -> notifications().contains("0306/有人"));
	}

	/** 一条网关上报，如套接字收到的那样 */
	private static void upload(String type, String value) {
		// The MAC is "00124B0001A1" plus the type, so 0302 gives 00124B0001A10302, the same MAC
		// the first test uses. The reading has one channel, "1".
		EventBus.getDefault().post("{\"Type\":\"UploadData\",\"DeviceMac\":\"00124B0001A1" + type + "\",\"DeviceType\":\"" + type
				+ "\",\"DeviceData\":[{\"ChannelNumber\":\"1\",\"ChannelValue\":\"" + value + "\"}]}");
		// Running the main looper's queued work lets any notification exist before the caller
		// counts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmBandsByTypeAndValue() throws Exception {
		Robolectric.buildService(ServerPushService.class).create().startCommand(0, 1);
		// Each case gives type, value and the expected "title/text", or null for no notification.
		// The cases mark the band edges: CO2 450 alarms and 449 does not, PM2.5 120 alarms and 119
		// does not, smoke 1000 alarms and 999 does not, and light 300 falls between 昏暗 and 明亮.
		String[][] cases = { { "0305", "1200", "光照度0305/较明亮" }, { "0305", "750", "光照度0305/明亮" }, { "0305", "300", null },
				{ "0305", "80", "光照度0305/昏暗" }, { "0302", "2500", "CO2传感器0302/高度污染" }, { "0302", "450", "CO2传感器0302/低度污染" },
				{ "0302", "449", null }, { "0301", "175", "PM2.50301/高度污染" }, { "0301", "160", "PM2.50301/中度污染" }, { "0301", "120", "PM2.50301/低度污染" },
				{ "0301", "119", null }, { "0501", "500", "燃气0501/高度污染" }, { "0501", "200", "燃气0501/中度污染" },
				{ "0501", "100", "燃气0501/低度污染" }, { "0307", "2000", "烟雾探测器0307/中度污染" }, { "0307", "1000", "烟雾探测器0307/低度污染" },
				{ "0307", "999", null }, { "0306", "0", null }, { "0304", "45", null } };
		for (String[] c : cases) {
			int before = notifications().size();
			upload(c[0], c[1]);
			List<String> now = notifications();
			// The message names the type and value of the failing case. The count must rise by
			// exactly one, or not at all when no notification is expected.
			assertEquals(c[0] + " " + c[1], c[2] == null ? before : before + 1, now.size());
			if (c[2] != null) {
				// The newest notification has the highest id, so it is the last in the list.
				assertEquals(c[2], now.get(now.size() - 1));
			}
		}
	}
}
