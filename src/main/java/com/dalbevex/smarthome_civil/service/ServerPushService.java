/*
 * Runs as a started service that listens on the default EventBus for String messages and posts a
 * system notification when a sensor reading falls in an alert band. It is registered from onCreate
 * until onDestroy. helloEventBus handles only UploadData messages: it parses the message into a
 * DeviceDetailsBean and picks a label and level from a device-type code and the first channel
 * value. setNotificationBuilder then posts the notification under a new id each time, so earlier
 * alerts stay visible. onBind returns null, so clients cannot bind to the service.
 */
package com.dalbevex.smarthome_civil.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.DeviceDetailsBean;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.GsonUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ServerPushService extends Service {
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private int messageNotificationID = 1000;
	private Notification.Builder messageNotification = null;
	private android.app.NotificationManager messageNotificationManager = null;
	/**
	 * Notification id counter. It starts at 0 in each new service instance and is increased before
	 * every post, so the first alert gets id 1. After the service is recreated, ids repeat and a
	 * new alert replaces an older one with the same id.
	 */
	private int id;
	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers here so messages are received for as long as the service exists; onDestroy
		// undoes it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Uses the Service default; all the work is done in the EventBus handler, not per start
		// command.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Called on the main thread for every String on the default bus, including replies meant for
	 * other screens; only UploadData is acted on.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String message) {
		try {
			JsonInfo jsInfo = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
			// A message with no type throws here, and the catch ends handling without a
			// notification.
			if (jsInfo.getType().equals("UploadData")) {
				DeviceDetailsBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), DeviceDetailsBean.class);
				// Each branch looks for a code anywhere in the device type and reads only the
				// first DeviceData entry. The first matching branch wins. An empty data list or a
				// non-numeric value throws, and no notification is posted. Light sensor (0305)
				// bands: 1000 and up, 500 to 999, below 100. Example: 1200 gives 较明亮 and 700 gives
				// 明亮; 300 matches no light branch and posts nothing.
				if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0305") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) >= 1000) {
					setNotificationBuilder("光照度"+mInfo.getDeviceType(), "较明亮");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0305") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) >= 500 && Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 1000) {//明亮
					setNotificationBuilder("光照度"+mInfo.getDeviceType(), "明亮");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0305") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 100) {//昏暗
					setNotificationBuilder("光照度"+mInfo.getDeviceType(), "昏暗");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0302") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 1000
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 2500) {//中度污染
					// CO2 (0302) bands: 450 to 999 low, 1000 to 2499 medium, 2500 and up high.
					// Example: 1800 gives 中度污染; a value below 450 posts nothing.
					setNotificationBuilder("CO2传感器"+mInfo.getDeviceType(), "中度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0302") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 2500) {//高度污染
					setNotificationBuilder("CO2传感器"+mInfo.getDeviceType(), "高度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0302") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 450
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 1000) {//低度污染
					setNotificationBuilder("CO2传感器"+mInfo.getDeviceType(), "低度污染");
				}else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0301") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 175) {//高度污染
					// PM2.5 (0301) bands: 120 to 149 low, 150 to 174 medium, 175 and up high.
					// Values below 120 post nothing.
					setNotificationBuilder("PM2.5"+mInfo.getDeviceType(), "高度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0301") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 150
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 175) {//中度污染
					setNotificationBuilder("PM2.5"+mInfo.getDeviceType(), "中度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0301") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 120
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 150) {//低度污染
					setNotificationBuilder("PM2.5"+mInfo.getDeviceType(), "低度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0501") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 500) {//高度污染
					// Gas (0501) bands: 100 to 199 low, 200 to 499 medium, 500 and up high.
					setNotificationBuilder("燃气"+mInfo.getDeviceType(), "高度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0501") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 200
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 500) {//中度污染
					setNotificationBuilder("燃气"+mInfo.getDeviceType(), "中度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0501") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 100
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 200) {//低度污染
					setNotificationBuilder("燃气"+mInfo.getDeviceType(), "低度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0307") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 4000) {//高度污染
					// Smoke (0307) bands: 1000 to 1999 low, 2000 to 3999 medium, 4000 and up high.
					// Example: 2500 gives 中度污染.
					setNotificationBuilder("烟雾探测器"+mInfo.getDeviceType(), "高度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0307") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 2000
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 4000) {//中度污染
					setNotificationBuilder("烟雾探测器"+mInfo.getDeviceType(), "中度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0307") != -1
						&& mInfo.getDeviceData().get(0).getChannelValue() != null && !mInfo.getDeviceData().get(0).getChannelValue().equals("")
						&& Double.parseDouble( mInfo.getDeviceData().get(0).getChannelValue()) >= 1000
						&& Double.parseDouble(mInfo.getDeviceData().get(0).getChannelValue()) < 2000) {//低度污染
					setNotificationBuilder("烟雾探测器"+mInfo.getDeviceType(), "低度污染");
				} else if (!TextUtils.isEmpty(mInfo.getDeviceType()) && mInfo.getDeviceType().indexOf("0306") != -1
						&& !TextUtils.isEmpty(mInfo.getDeviceData().get(0).getChannelValue())
						&& mInfo.getDeviceData().get(0).getChannelValue().equals("1")) {//有人
					// Presence (0306) alerts only on the exact string "1", so "1.0" or "0" posts
					// nothing. The title is the bare device type, with no label in front.
					setNotificationBuilder(mInfo.getDeviceType(), "有人");
				}
			}
		} catch (Exception e) {
			// Any failure while parsing or choosing a band ends this message silently, apart from
			// the printed stack trace.
			e.printStackTrace();
		}
	}

	/**
	 * The annotation only silences the lint API check for Builder.build(); it adds no runtime
	 * version check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void setNotificationBuilder(String title, String content) {
		// Incremented before building, so each call within this instance uses a new id.
		id++;
		Notification.Builder mBuilder = new Notification.Builder(this);
		Notification notification = mBuilder.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setContentText(content).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).build();

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}

	/**
	 * Returns the fixed string "yes" and reads no state.
	 */
	public String getServerMessage() {
		return "yes";

	}
}
