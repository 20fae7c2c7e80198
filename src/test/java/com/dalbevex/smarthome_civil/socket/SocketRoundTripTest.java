package com.dalbevex.smarthome_civil.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.RoomInfo;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import standin.StandInCloud;

/**
 * 一个 ControlUtils 请求经 SocketUtils 与 AES 到达替身云端，应答解密后带着相同的 Identifier 出现在 EventBus 上。
 */
@RunWith(RobolectricTestRunner.class)
public class SocketRoundTripTest {
	private static StandInCloud cloud;
	private final List<String> messages = new ArrayList<String>();

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandInCloud.start(0, 0, 0);
		System.setProperty("smarthome.host", "127.0.0.1");
		System.setProperty("smarthome.url", "http://127.0.0.1:" + cloud.httpPort() + "/smartHome_civilian/");
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	@Before
	public void setUp() {
		ConstantUtil.HOST = "127.0.0.1";
		ConstantUtil.PORT = cloud.socketPort();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		SocketUtils.close();
		SocketUtils.disconnect(SocketUtils.mSocket);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onMessage(String message) {
		messages.add(message);
	}

	/** 空转主线程直到出现 Type 与 Identifier 都相符的报文 */
	private String await(String type, String identifier) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String m : messages) {
				JsonInfo job = GsonUtils.parseJsonWithGson(m, JsonInfo.class);
				if (type.equals(job.getType()) && (identifier == null || identifier.equals(job.getIdentifier()))) {
					return m;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + type + " within 10 s, got " + messages);
	}

	@Test
	public void requestReachesStandInAndReplyArrivesOnEventBus() throws Exception {
		MyApplication.setUserId("1");
		new SocketUtils();
		await("Success", null);

		ControlUtils.GetType("GetRoom");
		String identifier = ControlUtils.sendTime;
		String reply = await("GetRoom", identifier);

		RoomInfo rooms = GsonUtils.parseJsonWithGson(reply, RoomInfo.class);
		assertEquals("Success", rooms.getState());
		assertTrue(rooms.getRoomInfos().size() >= 2);
		assertEquals("客厅", rooms.getRoomInfos().get(0).getRoomName());

		JsonObject request = null;
		synchronized (cloud.received) {
			for (JsonObject r : cloud.received) {
				if ("GetRoom".equals(r.get("Type").getAsString())) {
					request = r;
				}
			}
		}
		assertNotNull("the stand-in got the GetRoom", request);
		assertEquals(identifier, request.get("Identifier").getAsString());
		assertEquals("1", request.get("UserId").getAsString());
	}
}
