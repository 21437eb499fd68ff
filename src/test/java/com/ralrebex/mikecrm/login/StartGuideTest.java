/*
 * Robolectric tests of where the app goes from the splash, of GuideActivity's pages and start
 * button, and of NewGuideActivity's pager. The route depends on preferences: a first-start flag
 * keyed by the app's version name, plus a stored account and password. splashRoute builds the
 * splash, checks it started MonitorService at once, advances the main looper by 2 s and returns
 * the activity intent started then.
 */
package com.ralrebex.mikecrm.login;

import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.model.upload.MonitorService;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start routes, the first-start guide, the settings guide. */
@RunWith(RobolectricTestRunner.class)
public class StartGuideTest {
	static {
		TestSupport.server();
	}

	/**
	 * Compared by class name as a string, since the home activity class is not referenced here.
	 */
	static final String HOME = "com.ralrebex.mikecrm.home.HomeActivity";

	static String firstStartKey() {
		// The key carries the version name, so version "1.2" gives "first_start_app1.2"; a flag
		// saved under another version's key does not count for this one.
		return "first_start_app" + AndroidUtils.getAppVersionName(RuntimeEnvironment.getApplication());
	}

	/** Starts the splash and returns where it went after its 2 s. */
	static Intent splashRoute() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The service starts during setup, before the delay has run.
		assertEquals(MonitorService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertFalse(splash.isFinishing());
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashOpensTheGuideOnTheFirstStartOfThisVersion() {
		// Only the key for version 0.9 is set, so this version's flag stays unset and the guide
		// opens even though credentials are stored.
		PrefsUtils.putBoolean("first_start_app0.9", false);
		PrefsUtils.putString("account", "a@b.c");
		PrefsUtils.putString("password", "x");
		assertEquals(GuideActivity.class.getName(), splashRoute().getComponent().getClassName());
	}

	@Test
	public void splashOpensHomeWithStoredCredentialsElseLogin() {
		PrefsUtils.putBoolean(firstStartKey(), false);
		// Each call builds a new splash. An account without a password still goes to login; both
		// must be stored to reach home.
		assertEquals(LoginActivity.class.getName(), splashRoute().getComponent().getClassName());
		PrefsUtils.putString("account", "a@b.c");
		assertEquals(LoginActivity.class.getName(), splashRoute().getComponent().getClassName());
		PrefsUtils.putString("password", "x");
		assertEquals(HOME, splashRoute().getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		// Back and teardown before the 2 s have passed must leave no activity started.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void guidePagesThroughAndItsLastButtonOpensLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_viewpager);
		TextView text = (TextView) guide.findViewById(R.id.guide_des);
		Button start = (Button) guide.findViewById(R.id.start_btn);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(guide.getString(R.string.guide_description_1), text.getText().toString());
		pager.setCurrentItem(1);
		assertEquals(guide.getString(R.string.guide_description_2), text.getText().toString());
		// The start button stays hidden until the last of the three pages, and hides again on
		// going back.
		assertEquals(View.INVISIBLE, start.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(guide.getString(R.string.guide_description_3), text.getText().toString());
		assertEquals(View.VISIBLE, start.getVisibility());
		pager.setCurrentItem(1);
		assertEquals(View.INVISIBLE, start.getVisibility());

		start.performClick();
		// getBoolean defaults to true here, so reading false proves the click wrote the flag for
		// this version.
		assertFalse(PrefsUtils.getBoolean(firstStartKey(), true));
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guideOpensHomeWithStoredCredentialsAndFromTheMenuOnlyCloses() {
		PrefsUtils.putString("account", "a@b.c");
		PrefsUtils.putString("password", "x");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.start_btn).performClick();
		assertEquals(HOME, shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// The flag is removed so the check below can show that the menu path does not write it.
		PrefsUtils.remove(firstStartKey());
		Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("from_sliding_menu", true);
		guide = Robolectric.buildActivity(GuideActivity.class, fromMenu).setup().get();
		guide.findViewById(R.id.start_btn).performClick();
		assertTrue(guide.isFinishing());
		// Opened from the menu, the button only closes the guide: nothing is started and the flag
		// is not set.
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertTrue(PrefsUtils.getBoolean(firstStartKey(), true));
	}

	@Test
	public void settingsGuidePagesThroughAndGoesBackHome() {
		NewGuideActivity guide = Robolectric.buildActivity(NewGuideActivity.class).setup().get();
		com.ralrebex.mikecrm.view.ViewPager pager = (com.ralrebex.mikecrm.view.ViewPager) guide.findViewById(R.id.pager);
		View back = guide.findViewById(R.id.back_home);
		View swipe = guide.findViewById(R.id.swipe_layout);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, swipe.getVisibility());
		AccessibilityEvent scrolled = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
		pager.onInitializeAccessibilityEvent(scrolled);
		// The app's own pager must fill the scroll event with its scrollable state and its page
		// count of 4.
		assertTrue(scrolled.isScrollable());
		assertEquals(4, scrolled.getItemCount());
		pager.setCurrentItem(1);
		// The swipe hint shows only on page 0, and back_home only on the last page, index 3.
		assertEquals(View.INVISIBLE, swipe.getVisibility());
		assertEquals(View.INVISIBLE, back.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, back.getVisibility());
		pager.setCurrentItem(0);
		assertEquals(View.VISIBLE, swipe.getVisibility());
		assertEquals(View.INVISIBLE, back.getVisibility());

		back.performClick();
		Intent home = shadowOf(guide).getNextStartedActivity();
		assertEquals(HOME, home.getComponent().getClassName());
		// The flags must be exactly CLEAR_TOP combined with SINGLE_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
		assertTrue(guide.isFinishing());
	}
}
