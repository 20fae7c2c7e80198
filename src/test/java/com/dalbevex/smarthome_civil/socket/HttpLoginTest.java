package com.dalbevex.smarthome_civil.socket;

import static org.junit.Assert.assertEquals;

import com.dalbevex.smarthome_civil.StandInTestBase;
import com.dalbevex.smarthome_civil.bean.UserInfo;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * 登录请求经 okhttputils 的替代到达替身云端的 api/user/login，应答指向替身自己的套接字。
 */
public class HttpLoginTest extends StandInTestBase {
	/**
	 * Null until a callback runs. onError stores "error …", so the wait still ends and the parse
	 * and asserts then fail.
	 */
	private String response;

	@Test
	public void loginReachesStandInAndPointsAtItsSocket() throws Exception {
		OkHttpUtils.post().url(ConstantUtil.URL + ConstantUtil.LOGIN).addParams("phone", "13800000001")
				.addParams("password", "123456").build().connTimeOut(60 * 1000).execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						response = "error " + e;
					}

					@Override
					public void onResponse(String r) {
						response = r;
					}
				});
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return response != null;
			}
		});

		UserInfo info = GsonUtils.parseJsonWithGson(response, UserInfo.class);
		assertEquals("1", info.getStatus());
		assertEquals("127.0.0.1", info.getServerIp());
		assertEquals(cloud.socketPort(), Integer.parseInt(info.getServerPort()));
		assertEquals("A1B2C3D4E5F60001", info.getGatewaySeq());
		// The first request the cloud received is this login.
		assertEquals("13800000001", cloud.received.get(0).get("phone").getAsString());
	}
}
