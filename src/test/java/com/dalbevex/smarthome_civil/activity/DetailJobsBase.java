package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.StandInTestBase;
import com.dalbevex.smarthome_civil.bean.ChannelInfos;
import com.dalbevex.smarthome_civil.bean.DeviceInfo;
import com.dalbevex.smarthome_civil.socket.SocketUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * How a user reaches a device's detail screen, against the stand-in's data file: user 1's socket
 * is connected and identified as after login; control mode starts from a row of the device list
 * (DeviceActivity), management mode from My devices (MineDeviceActivity) and, for devices with
 * channels, from the channel list (MineChannelActivity).
 */
public abstract class DetailJobsBase extends StandInTestBase {
	protected final List<String> pushes = new CopyOnWriteArrayList<String>();

	protected void connect() throws Exception {
		MyApplication.setUserId("1");
		SPUtils.putValue(RuntimeEnvironment.getApplication(), "RoomId", "");
		EventBus.getDefault().register(this);
		new SocketUtils();
		waitUntil(() -> !received("Identification").isEmpty());
	}

	protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Control mode: taps the device list's row of the channel (without a number: the device's first row) */
	protected ActivityController<? extends Activity> openFromList(String mac, String number) throws Exception {
		MyApplication.setDeviceState(false);
		DeviceActivity list = open(DeviceActivity.class, new Intent().putExtra("title", "全部")).get();
		final RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
		waitUntil(() -> rv.getAdapter() != null);
		List<ChannelInfos> rows = MyApplication.ALL;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getDeviceMac().equals(mac) && (number == null || number.equals(rows.get(i).getChannelNumber()))) {
				RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
				rv.getAdapter().bindViewHolder(holder, i);
				holder.itemView.performClick();
				return start(shadowOf(list).getNextStartedActivity());
			}
		}
		fail("no row for " + mac);
		return null;
	}

	/** Management mode: taps the device in My devices and, for a device with channels, the row named row */
	protected ActivityController<? extends Activity> openFromMine(String mac, String row) throws Exception {
		MyApplication.setDeviceState(true);
		Activity devices = open(MineDeviceActivity.class, new Intent().putExtra("title", "全部")).get();
		final ListView lv = (ListView) devices.findViewById(R.id.recyclerView);
		waitUntil(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((DeviceInfo.DeviceInfos) lv.getAdapter().getItem(i)).getDeviceMac().equals(mac)) {
				tap(lv.getAdapter().getView(i, null, lv));
				Intent next = shadowOf(devices).getNextStartedActivity();
				assertNotNull(next);
				if (!next.getComponent().getClassName().equals(MineChannelActivity.class.getName())) {
					return start(next);
				}
				Activity channels = open(MineChannelActivity.class, next).get();
				ListView cv = (ListView) channels.findViewById(R.id.recyclerView);
				for (int j = 0; j < cv.getAdapter().getCount(); j++) {
					View view = cv.getAdapter().getView(j, null, cv);
					if (((TextView) view.findViewById(R.id.device_tv)).getText().toString().equals(row)) {
						tap(view);
						return start(shadowOf(channels).getNextStartedActivity());
					}
				}
			}
		}
		fail("no row for " + mac);
		return null;
	}

	@SuppressWarnings("unchecked")
	protected static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		assertNotNull(intent);
		return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** A finger's tap on a list row */
	protected static void tap(View row) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Binds a second device like mac (same type and channels) under otherMac, in the stand-in's state */
	protected void twin(String mac, String otherMac) {
		synchronized (cloud) {
			for (JsonElement e : cloud.list("Devices")) {
				if (mac.equals(e.getAsJsonObject().get("DeviceMac").getAsString())) {
					JsonObject copy = e.getAsJsonObject().deepCopy();
					copy.addProperty("DeviceMac", otherMac);
					copy.addProperty("DeviceId", cloud.newId());
					cloud.list("Devices").add(copy);
					return;
				}
			}
		}
	}

	/** A channel in the stand-in's state */
	protected JsonObject channel(String mac, String number) {
		for (JsonElement d : cloud.list("Devices")) {
			if (mac.equals(d.getAsJsonObject().get("DeviceMac").getAsString())) {
				for (JsonElement g : d.getAsJsonObject().getAsJsonArray("GroupInfos")) {
					for (JsonElement c : g.getAsJsonObject().getAsJsonArray("ChannelInfos")) {
						if (number.equals(c.getAsJsonObject().get("ChannelNumber").getAsString())) {
							return c.getAsJsonObject();
						}
					}
				}
			}
		}
		return null;
	}

	/** The pushes (UploadData, Zigbee_485) the app has handled */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onPush(String message) {
		if (message.contains("UploadData") || message.contains("Zigbee_485")) {
			pushes.add(message);
		}
	}

	/** How many handled pushes name the text (a MAC) */
	protected int pushed(String text) {
		int n = 0;
		for (String p : pushes) {
			n += p.contains(text) ? 1 : 0;
		}
		return n;
	}

	protected JsonObject lastRequest(String type) {
		List<JsonObject> sent = received(type);
		return sent.get(sent.size() - 1);
	}

	/** The drawable an image shows */
	protected static int image(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
