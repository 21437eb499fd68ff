package com.ralrebex.mikecrm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date and time texts, and the pinyin of names (built from HanziSegmenter's tokens, so that
 * getPinyinLower and getPinyinInitialsLower line up with them).
 */
public class DateUtils {
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** "yyyy-MM-dd HH:mm" of a time in milliseconds. */
	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}

	/** "m:ss", or "h:mm:ss" from one hour on. */
	public static String formatDuration(int seconds) {
		int s = Math.max(seconds, 0);
		if (s >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String currentTimeString() {
		return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
	}

	public static String relativeTimeFromMillis(long millis) {
		return relativeTime(millis, System.currentTimeMillis());
	}

	/** time as "yyyy-MM-dd HH:mm:ss"; text that does not parse comes back as it is. */
	public static String relativeTimeFromString(String time) {
		if (time == null) {
			return "";
		}
		try {
			return relativeTimeFromMillis(new SimpleDateFormat(DATE_TIME, Locale.US).parse(time).getTime());
		} catch (ParseException e) {
			return time;
		}
	}

	static String relativeTime(long millis, long now) {
		long diff = now - millis;
		if (diff < MINUTE) {
			return "just now";
		} else if (diff < HOUR) {
			return plural(diff / MINUTE, "minute");
		} else if (diff < DAY) {
			return plural(diff / HOUR, "hour");
		} else if (diff < 7 * DAY) {
			return plural(diff / DAY, "day");
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}

	private static String plural(long n, String unit) {
		return n + " " + unit + (n == 1 ? "" : "s") + " ago";
	}

	/** One character per character of s: a Hanzi's pinyin initial (upper case), others as they are. */
	public static String getPinyinInitials(String s) {
		StringBuilder sb = new StringBuilder();
		for (PinyinToken token : tokens(s)) {
			if (token.type == PinyinToken.HANZI) {
				sb.append(Character.toUpperCase(token.target.charAt(0)));
			} else {
				sb.append(token.source);
			}
		}
		return sb.toString();
	}

	/** getPinyinInitials in lower case: still one character per character of s. */
	public static String getPinyinInitialsLower(String s) {
		return lower(getPinyinInitials(s));
	}

	/** The tokens' texts joined (pinyin for a Hanzi, the source otherwise), in lower case. */
	public static String getPinyinLower(String s) {
		StringBuilder sb = new StringBuilder();
		for (PinyinToken token : tokens(s)) {
			sb.append(token.type == PinyinToken.HANZI ? token.target : token.source);
		}
		return lower(sb.toString());
	}

	private static List<PinyinToken> tokens(String s) {
		return HanziSegmenter.getInstance().get(s);
	}

	/** Lower case char by char, so the length never changes. */
	private static String lower(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}
}
