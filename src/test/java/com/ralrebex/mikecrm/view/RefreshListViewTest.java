/*
 * Checks that RefreshListView calls load-more, refresh and the two scroll-state callbacks on the
 * listeners it was given, in the order the list is driven. A list of 60 rows is measured and laid
 * out at 480 by 800 before the calls are made.
 */
package com.ralrebex.mikecrm.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.ralrebex.mikecrm.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The list calls its listeners by the names they declare, each for its screen's meaning. */
@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {

	static {
		TestSupport.server();
	}

	final List<String> calls = new ArrayList<String>();

	/**
	 * Each method records a label that differs from its own name, so the expected string shows
	 * which method the list called for each action.
	 */
	class Recorder implements ScrollStateListener, LoadingListener {
		public void onLoadMore() { calls.add("nextPage"); }
		public void onRefresh() { calls.add("reload"); }
		public void onScrolling() { calls.add("scrolling"); }
		public void onScrollIdle() { calls.add("idle"); }
	}

	@Test
	public void listenersGetTheirOwnMethods() {
		RefreshListView list = new RefreshListView(RuntimeEnvironment.getApplication());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, rows));
		// Gives the list a real size and laid-out rows before it is driven.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		Recorder recorder = new Recorder();
		list.setRefreshListViewListener(recorder);
		// One object is registered as both the loading listener and the scroll listener.
		list.setCustomScrollListenter(recorder);

		list.startLoadMore();
		list.refreshImmediately();
		// The list's own onScrollStateChanged is called directly: touch-scroll must reach
		// onScrolling and idle must reach onScrollIdle.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

		// Exactly four calls in this order; any extra callback fails the test.
		assertEquals("[nextPage, reload, scrolling, idle]", calls.toString());
	}
}
