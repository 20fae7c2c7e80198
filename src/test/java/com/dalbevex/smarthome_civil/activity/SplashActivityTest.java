/*
 * Checks SplashActivity's routing. On a first start it leads to GuideActivity, whose start button
 * on page 2 opens LoginActivity; a second splash in the same test goes straight to login.
 */
package com.dalbevex.smarthome_civil.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalbevex.smarthome_civil.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent startSplash() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Idling three seconds of main-looper time lets the splash's delayed start run before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheGuideOnceThenLogin() {
		Intent first = startSplash();
		assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, first).setup().get();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		// start_bt must be visible on page 2 before the click can count.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.start_bt).getVisibility());
		guide.findViewById(R.id.start_bt).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// A second splash within the same test must now skip the guide.
		assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
	}
}
