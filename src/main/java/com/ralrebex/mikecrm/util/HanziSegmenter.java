package com.ralrebex.mikecrm.util;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Cuts a text into PinyinTokens: each Hanzi its own token, runs of other characters one token.
 * A Hanzi with several readings takes the first one.
 */
public class HanziSegmenter {
	private static HanziSegmenter instance = null;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziSegmenter() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziSegmenter getInstance() {
		if (instance == null) {
			instance = new HanziSegmenter();
		}
		return instance;
	}

	public ArrayList<PinyinToken> get(String text) {
		ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
		if (text == null) {
			return tokens;
		}
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String pinyin = toPinyin(c);
			if (pinyin == null) {
				other.append(c);
				continue;
			}
			if (other.length() > 0) {
				tokens.add(new PinyinToken(PinyinToken.OTHER, other.toString(), other.toString()));
				other.setLength(0);
			}
			tokens.add(new PinyinToken(PinyinToken.HANZI, String.valueOf(c), pinyin));
		}
		if (other.length() > 0) {
			tokens.add(new PinyinToken(PinyinToken.OTHER, other.toString(), other.toString()));
		}
		return tokens;
	}

	/** The pinyin of a Hanzi, or null for any other character. */
	private String toPinyin(char c) {
		if (c < 0x80) {
			return null;
		}
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (readings != null && readings.length > 0 && readings[0].length() > 0) {
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			LogUtils.error("pinyin format: " + e.getMessage());
		}
		return null;
	}
}
