package com.dalbevex.smarthome_civil.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.dalbevex.smarthome_civil.StandInTestBase;
import com.dalbevex.smarthome_civil.bean.RoomInfo;
import com.dalbevex.smarthome_civil.utils.MyApplication;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInCloud;

/**
 * 一个 ControlUtils 请求经 SocketUtils 与 AES 到达替身云端，应答解密后带着相同的 Identifier 出现在 EventBus 上。
 */
public class SocketRoundTripTest extends StandInTestBase {
	/** the latest reply of each Type */
	private final Map<String, RoomInfo> replies = new HashMap<String, RoomInfo>();

	/**
	 * Every String posted on the bus is parsed as RoomInfo, and a later reply of the same Type
	 * overwrites the earlier one.
	 */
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
		// The connection's "Success" reply must arrive before any request is sent.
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

	/** 主线程队列中等待的心跳 */
	private static int pendingHeartbeats() {
		// The one heartbeat Runnable instance is read reflectively so queued messages can be
		// matched against it by identity.
		Runnable beat = ReflectionHelpers.getStaticField(SocketUtils.class, "heartBeatRunnable");
		int n = 0;
		// This walks the main MessageQueue's private linked list, from mMessages along each
		// message's next field.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			n += m.getCallback() == beat ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aRestartedCloudIsSeenAndReconnectedWithOneHeartbeat() throws Exception {
		EventBus.getDefault().register(this);
		MyApplication.setUserId("1");
		new SocketUtils();
		waitUntil(got("Success"));
		Socket first = SocketUtils.mSocket.get();
		replies.clear();
		// 云端重启关闭了连接：应用关闭它，下一次心跳重新连接，之后只有一路心跳
		cloud.stop();
		// Restarting on the same ports lets the app reconnect to the address it already has.
		cloud = StandInCloud.start(HTTP_PORT, 8008, 8004);
		waitUntil(() -> first.isClosed());
		// 15秒没有发送（心跳按墙上时钟计时）
		ReflectionHelpers.setStaticField(SocketUtils.class, "sendTime", System.currentTimeMillis() - 15000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		// The heartbeat first reports NoConnection, then reconnects and gets Success.
		waitUntil(got("NoConnection"));
		waitUntil(got("Success"));
		// A count of 2 would mean the reconnect started a second heartbeat chain beside the first.
		assertEquals(1, pendingHeartbeats());
		// 套接字只被弱引用，被回收后发送报告失败
		SocketUtils.mSocket = new WeakReference<Socket>(null);
		assertFalse(SocketUtils.sendData("{}"));
	}
}
