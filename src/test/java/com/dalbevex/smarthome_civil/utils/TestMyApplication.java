package com.dalbevex.smarthome_civil.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application under Robolectric (it takes Test + the manifest's application class): its clock
 * stands still unless a test moves it, so the double-tap guard of ToolUtils.isFastClick would take
 * every click after the first for a repeat. A user's first tap on a screen comes later than the
 * tap that opened it: each screen's first click counts here too.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				ToolUtils.lastClickTime = 0;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
