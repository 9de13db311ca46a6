/*
 * Stand-in for the string helper of the cloud OCR SDK (com.hanvon.utils.StringUtil), which cannot
 * be had. Only the two members the app calls.
 */
package com.hanvon.utils;

public final class StringUtil {
	private StringUtil() {
	}

	/** True for null or the empty string; a blank string such as " " is not empty. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
