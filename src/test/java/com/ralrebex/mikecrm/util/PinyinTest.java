/*
 * Checks DateUtils' pinyin conversions on sample names. It then rebuilds the full string and the
 * initials string from HanziSegmenter's tokens for several inputs, including an empty one, and
 * requires both to match DateUtils.
 */
package com.ralrebex.mikecrm.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * The contact search adapters map highlight spans from DateUtils' pinyin strings back to the name
 * through HanziSegmenter's tokens: the strings must be built from the same tokens.
 */
public class PinyinTest {

	@Test
	public void convertsNames() {
		assertEquals("zhangsan", DateUtils.getPinyinLower("张三"));
		assertEquals("zs", DateUtils.getPinyinInitialsLower("张三"));
		assertEquals("ZS", DateUtils.getPinyinInitials("张三"));
		// Latin letters, digits and spaces pass through lower-cased; 绿 becomes "lv" in the full
		// string and "l" in the initials.
		assertEquals("lilvx 1", DateUtils.getPinyinLower("Li绿X 1"));
		assertEquals("lilx 1", DateUtils.getPinyinInitialsLower("Li绿X 1"));
		assertEquals("#", DateUtils.getPinyinInitials("#"));
	}

	@Test
	public void stringsLineUpWithTokens() {
		String[] names = { "王小明", "Tom李", "abc", "张 Ann 3号", "" };
		for (String s : names) {
			List<PinyinToken> tokens = HanziSegmenter.getInstance().get(s);
			StringBuilder source = new StringBuilder();
			StringBuilder joined = new StringBuilder();
			StringBuilder initials = new StringBuilder();
			for (PinyinToken t : tokens) {
				source.append(t.source);
				if (t.type == PinyinToken.HANZI) {
					// Each HANZI token covers exactly one character, so the initials have one
					// character for each character of the name.
					assertEquals(1, t.source.length());
					joined.append(t.target);
					initials.append(t.target.charAt(0));
				} else {
					joined.append(t.source);
					initials.append(t.source);
				}
			}
			// The tokens' sources joined together must give back the whole input, with nothing
			// dropped or added.
			assertEquals(s, source.toString());
			assertEquals(joined.toString().toLowerCase(), DateUtils.getPinyinLower(s));
			assertEquals(initials.toString().toLowerCase(), DateUtils.getPinyinInitialsLower(s));
			// The equal lengths let a highlight index in the initials string point at the same
			// index in the name; the empty name gives 0.
			assertEquals(s.length(), DateUtils.getPinyinInitialsLower(s).length());
		}
	}
}
