/*
 * Unit tests that pin the boundaries of DateUtils.relativeTime against a fixed now, plus parsing a
 * time from text and formatting durations given in seconds.
 */
package com.ralrebex.mikecrm.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateUtilsTest {
	private static final long MIN = 60 * 1000L;

	@Test
	public void relativeTimeBranches() {
		long now = 1700000000000L;
		assertEquals("just now", DateUtils.relativeTime(now - 59 * 1000L, now));
		// A time in the future is also "just now", as is anything under a minute old.
		assertEquals("just now", DateUtils.relativeTime(now + 5 * MIN, now));
		assertEquals("1 minute ago", DateUtils.relativeTime(now - MIN, now));
		assertEquals("59 minutes ago", DateUtils.relativeTime(now - 59 * MIN, now));
		assertEquals("1 hour ago", DateUtils.relativeTime(now - 60 * MIN, now));
		// One millisecond short of 24 hours is about 23.99 hours, which floors to "23 hours ago".
		assertEquals("23 hours ago", DateUtils.relativeTime(now - 24 * 60 * MIN + 1, now));
		assertEquals("1 day ago", DateUtils.relativeTime(now - 24 * 60 * MIN, now));
		assertEquals("6 days ago", DateUtils.relativeTime(now - 7 * 24 * 60 * MIN + 1, now));
		long old = now - 7 * 24 * 60 * MIN;
		// From 7 days back the result falls back to the date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(old)), DateUtils.relativeTime(old, now));
	}

	@Test
	public void relativeTimeFromText() {
		String fiveMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() - 5 * MIN - 1000));
		assertEquals("5 minutes ago", DateUtils.relativeTimeFromString(fiveMinutesAgo));
		// Text that does not parse comes back unchanged.
		assertEquals("yesterday-ish", DateUtils.relativeTimeFromString("yesterday-ish"));
		assertEquals("just now", DateUtils.relativeTimeFromMillis(System.currentTimeMillis()));
	}

	@Test
	public void durations() {
		assertEquals("0:05", DateUtils.formatDuration(5));
		assertEquals("1:05", DateUtils.formatDuration(65));
		// 3725 s is 1 h, 2 min and 5 s; an hour part is added only when there is at least one
		// hour, as 65 s gives "1:05".
		assertEquals("1:02:05", DateUtils.formatDuration(3725));
	}
}
