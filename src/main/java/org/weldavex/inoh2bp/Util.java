package org.weldavex.inoh2bp;

import java.text.MessageFormat;

/**
 * Utility class.
 */
public class Util {

	/**
	 * 与えられた文字列がnullまたは空文字列かをチェックする。
	 * @param s チェック対象文字列。
	 * @return 与えられた文字列がnull/空ならtrue、そうでなくばfalse。 
	 */
	public static final boolean isEmpty(String s) {
		return s == null || s.length() == 0; 
	}

	/**
	 * 与えられた文字列がnullまたはblankかをチェックする。
	 * @param s チェック対象文字列。
	 * @return 与えられた文字列がnullまたはblankならtrue、そうでなくばfalse。 
	 */
	public static final boolean isTrimEmpty(String s) {
		if (s == null) {
			return true;
		}
		// trim() strips every character up to U+0020, so a string made only of control characters
		// also counts as blank.
		return s.trim().length() == 0;
	}
	
	/**
	 * 与えられた時間を文字列化する。
	 * @param ms 時間（msec）。
	 * @return 与えられた時間を"HH:MM:SS"文字列化したもの。 
	 */
	public static String makeTimeString(long ms) {
		long msec = ms % 1000;
		long sec = ms / 1000;
		// This rounds half up to whole seconds. For example, 3,725,600 ms gives sec 3726 and
		// "01:02:06", while 499 ms gives "00:00:00".
		if (msec >= 500) {
			// 四捨五入
			sec++;
		}
		int h = (int) (sec / 3600);
		int m = (int) ((sec - h * 3600) / 60);
		int s = (int) (sec - m * 60 - h * 3600);
		// "00" pads each field to at least two digits, so 100 hours or more prints three or more
		// digits.
		return MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}", 
				h,
				m,
				s);
	}
}
