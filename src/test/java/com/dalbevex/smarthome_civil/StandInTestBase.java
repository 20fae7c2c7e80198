package com.dalbevex.smarthome_civil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalbevex.smarthome_civil.socket.SocketUtils;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInCloud;

/**
 * Runs each test against a fresh stand-in cloud and gateway on this machine; the app's settings
 * (smarthome.*) point at it before its classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
	public static final int HTTP_PORT = 18080;

	static {
		String http = "http://127.0.0.1:" + HTTP_PORT + "/";
		System.setProperty("smarthome.url", http + "smartHome_civilian/");
		System.setProperty("smarthome.host", "127.0.0.1");
		System.setProperty("smarthome.pgyer.versioncontrol", http + "apiv1/app/viewGroup");
		System.setProperty("smarthome.pgyer.path", http + "apiv1/app/install");
		System.setProperty("smarthome.udp.broadcast", "255.255.255.255");
		System.setProperty("smarthome.udp.group", "225.225.225.225");
	}

	protected StandInCloud cloud;

	@Before
	public void startCloud() throws Exception {
		cloud = StandInCloud.start(HTTP_PORT, 8008, 8004);
	}

	@After
	public void stopCloud() throws Exception {
		SocketUtils.close();
		SocketUtils.disconnect(SocketUtils.mSocket);
		cloud.stop();
		// screens a test left open stay registered: the next test starts with a new bus
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** A loading dialog a test leaves open is ToolUtils' static one: closed here, not in the next test's looper */
	@After
	public void closeProgressDialog() {
		ToolUtils.dismissProgressDialog();
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** A camera preview frame (NV21) whose luminance plane shows the QR code of text, for CaptureActivity */
	public static byte[] cameraFrame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		int left = (width - height) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				frame[y * width + x] = (byte) (x >= left && x < left + height && code.get(x - left, y) ? 0 : 255);
			}
		}
		return frame;
	}

	/** The requests of one Type that the stand-in received so far. */
	protected List<JsonObject> received(String type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		synchronized (cloud.received) {
			for (JsonObject req : cloud.received) {
				if (req.has("Type") && req.get("Type").getAsString().equals(type)) {
					out.add(req);
				}
			}
		}
		return out;
	}
}
