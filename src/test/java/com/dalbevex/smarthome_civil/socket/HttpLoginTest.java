package com.dalbevex.smarthome_civil.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalbevex.smarthome_civil.bean.UserInfo;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInCloud;

/**
 * 登录请求经 okhttputils 的替代到达替身云端的 api/user/login，应答指向替身自己的套接字。
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLoginTest {
	private static StandInCloud cloud;
	private String response;
	private Exception error;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = StandInCloud.start(0, 0, 0);
		System.setProperty("smarthome.url", "http://127.0.0.1:" + cloud.httpPort() + "/smartHome_civilian/");
		System.setProperty("smarthome.host", "127.0.0.1");
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	/** 像 LoginActivity 一样登录，空转主线程直到回调 */
	private void login(String phone, String password) throws InterruptedException {
		ConstantUtil.URL = "http://127.0.0.1:" + cloud.httpPort() + "/smartHome_civilian/";
		response = null;
		error = null;
		OkHttpUtils.post().url(ConstantUtil.URL + ConstantUtil.LOGIN).addParams("phone", phone)
				.addParams("password", password).build().connTimeOut(60 * 1000).execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						error = e;
					}

					@Override
					public void onResponse(String r) {
						response = r;
					}
				});
		long deadline = System.currentTimeMillis() + 10000;
		while (response == null && error == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull("no transport error", error);
		assertNotNull("a response within 10 s", response);
	}

	@Test
	public void loginReachesStandInAndPointsAtItsSocket() throws Exception {
		login("13800000001", "123456");

		assertEquals(1, new JSONObject(response).getInt("status"));
		UserInfo info = GsonUtils.parseJsonWithGson(response, UserInfo.class);
		assertEquals("127.0.0.1", info.getServerIp());
		assertEquals(cloud.socketPort(), Integer.parseInt(info.getServerPort()));
		assertEquals(1, info.getUserId());
		assertEquals("0", info.getUserLevel());
		assertEquals("A1B2C3D4E5F60001", info.getGatewaySeq());

		JsonObject request = null;
		synchronized (cloud.received) {
			for (JsonObject r : cloud.received) {
				if (r.get("path").getAsString().endsWith("/api/user/login")) {
					request = r;
				}
			}
		}
		assertNotNull("the stand-in got the login", request);
		assertEquals("13800000001", request.get("phone").getAsString());
	}

	@Test
	public void wrongPasswordGetsErrorMsg() throws Exception {
		login("13800000001", "wrong1");

		JSONObject object = new JSONObject(response);
		assertEquals(0, object.getInt("status"));
		assertEquals("密码错误！", object.getString("errorMsg"));
	}
}
