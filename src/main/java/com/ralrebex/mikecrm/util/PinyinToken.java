package com.ralrebex.mikecrm.util;

/**
 * One piece of a text cut by HanziSegmenter: a single Hanzi (type HANZI) with its pinyin, or a run
 * of other characters (type OTHER) kept as they are.
 */
public class PinyinToken {
	public static final int OTHER = 1;
	public static final int HANZI = 2;

	public int type;
	/** the characters of the text */
	public String source;
	/** the pinyin (lowercase, no tone) of a Hanzi; the source itself for other text */
	public String target;

	public PinyinToken(int type, String source, String target) {
		this.type = type;
		this.source = source;
		this.target = target;
	}
}
