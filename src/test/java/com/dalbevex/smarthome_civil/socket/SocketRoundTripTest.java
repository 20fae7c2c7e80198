package com.dalbevex.smarthome_civil.socket;

import static org.junit.Assert.assertEquals;

import com.dalbevex.smarthome_civil.StandInTestBase;
import com.dalbevex.smarthome_civil.bean.RoomInfo;
import com.dalbevex.smarthome_civil.utils.MyApplication;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * 一个 ControlUtils 请求经 SocketUtils 与 AES 到达替身云端，应答解密后带着相同的 Identifier 出现在 EventBus 上。
 */
public class SocketRoundTripTest extends StandInTestBase {
	/** the latest reply of each Type */
	private final Map<String, RoomInfo> replies = new HashMap<String, RoomInfo>();

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onMessage(String message) {
		RoomInfo reply = GsonUtils.parseJsonWithGson(message, RoomInfo.class);
		replies.put(reply.getType(), reply);
	}

	private Callable<Boolean> got(final String type) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return replies.containsKey(type);
			}
		};
	}

	@Test
	public void requestReachesStandInAndReplyArrivesOnEventBus() throws Exception {
		EventBus.getDefault().register(this);
		MyApplication.setUserId("1");
		new SocketUtils();
		waitUntil(got("Success"));

		ControlUtils.GetType("GetRoom");
		waitUntil(got("GetRoom"));

		RoomInfo rooms = replies.get("GetRoom");
		assertEquals("Success", rooms.getState());
		assertEquals(ControlUtils.sendTime, rooms.getIdentifier());
		assertEquals("客厅", rooms.getRoomInfos().get(0).getRoomName());
		assertEquals(ControlUtils.sendTime, received("GetRoom").get(0).get("Identifier").getAsString());
		assertEquals("1", received("GetRoom").get(0).get("UserId").getAsString());
	}
}
