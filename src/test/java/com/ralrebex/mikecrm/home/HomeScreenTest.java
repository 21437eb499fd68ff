/*
 * Checks the logged-in home activity. The pager has three pages; the feeds list is filled at
 * start, while the recent-contacts list stays empty until its tab is clicked. Sliding menu rows 0
 * to 2 open the guide (flagged `from_sliding_menu`), the settings and the feedback screens. A
 * recreated activity still loads its pages when a tab is shown.
 */
package com.ralrebex.mikecrm.home;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.login.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Home's three pages and the sliding menu's rows. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	static {
		// Runs once per class load, before the `@Before` login and the tests.
		TestSupport.server();
	}

	@Before
	public void setUp() {
		// Every test here needs a logged-in session, because the home pages load from the server.
		TestSupport.login();
	}

	@Test
	public void threePagesLoadWhenShown() {
		HomeActivity a = HomeUi.home();
		ViewPager pager = (ViewPager) a.findViewById(R.id.home_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertFalse(HomeUi.rows(a, R.id.feeds_list).isEmpty());
		// The recent page loads only when it is shown, so its rows are empty until its tab is
		// clicked and the work settles.
		assertTrue(HomeUi.rows(a, R.id.recently_contact_list).isEmpty());
		a.findViewById(R.id.home_tab_recent).performClick();
		TestSupport.settle();
		assertFalse(HomeUi.rows(a, R.id.recently_contact_list).isEmpty());
	}

	@Test
	public void menuRowsOpenGuideSettingsFeedback() {
		HomeActivity a = HomeUi.home();
		// Sliding menu rows are tapped by index: 0 is the guide, 1 the settings, 2 the feedback.
		HomeUi.tap(HomeUi.list(a, R.id.sliding_menu_list), 0);
		Intent guide = HomeUi.next(a);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getBooleanExtra("from_sliding_menu", false));
		HomeUi.tap(HomeUi.list(a, R.id.sliding_menu_list), 1);
		assertEquals(SettingActivity.class.getName(), HomeUi.next(a).getComponent().getClassName());
		HomeUi.tap(HomeUi.list(a, R.id.sliding_menu_list), 2);
		assertEquals(FeedbackActivity.class.getName(), HomeUi.next(a).getComponent().getClassName());
	}

	@Test
	public void recreatedHomeStillLoadsItsPages() {
		// `setup` runs the activity through create, start and resume; settling lets its first
		// loads finish before recreation.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		TestSupport.settle();
		// `recreate` destroys the activity and builds a new instance, so the tab click below runs
		// on the rebuilt one.
		HomeActivity a = c.recreate().get();
		TestSupport.settle();
		a.findViewById(R.id.home_tab_recent).performClick();
		TestSupport.settle();
		assertFalse(HomeUi.rows(a, R.id.recently_contact_list).isEmpty());
	}
}
