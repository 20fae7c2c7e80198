/*
 * Turns Chinese text into plain pinyin through pinyin4j. It uses one shared output format, set up
 * in the private constructor, for lowercase output with no tone marks and v in place of ü.
 */
package com.dalbevex.smarthome_civil.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class Cn2Spell {
	private static Cn2Spell sInstance;
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private Cn2Spell() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized Cn2Spell getInstance() {
		if (sInstance == null) {
			sInstance = new Cn2Spell();
		}
		return sInstance;
	}

	/**
	 * 汉字转为不带声调的小写拼音，不加分隔，如 "打开灯" → "dakaideng"；多音字取第一个读音，其他字符原样保留
	 */
	public String getSelling(String chinese) {
		// An empty string gives "" and a null argument throws; each char is handled on its own, so
		// syllables are joined with no separator.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			String[] pinyins = null;
			try {
				// A character with no reading, such as a digit or a Latin letter, yields null and
				// is kept as it is, so "灯1" becomes "deng1".
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A format error also leaves pinyins null, so the character is kept unchanged instead
			// of failing the whole string.
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
