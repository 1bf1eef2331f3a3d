/*
 * String helpers. split cuts a string at a known number of delimiters, replace substitutes every
 * occurrence of a pattern, and howManyTimes counts non-overlapping occurrences, which can supply
 * split's count.
 */
package com.android.printing;

public class StringUtil {
	/**
	 * Expects noOfDelimsPresent to be no more than the number of delimiters present; whatever
	 * follows the last cut becomes the final element. Example: "a|b|c" with "|" and 2 gives
	 * {"a","b","c"}.
	 */
	public static String[] split(String target, String delim,
			int noOfDelimsPresent) {
		String copy = target;
		String[] result = new String[noOfDelimsPresent + 1];
		int currDelimIndex = copy.indexOf(delim);
		for (int i = 0; i < noOfDelimsPresent; i++) {
			result[i] = copy.substring(0, currDelimIndex);
			copy = copy.substring(currDelimIndex + delim.length());
			currDelimIndex = copy.indexOf(delim);
		}
		result[noOfDelimsPresent] = copy;
		copy = null;
		return result;
	}

	/**
	 * Scans left to right and jumps past each match, so inserted replacements are never rescanned.
	 * A null source gives "".
	 */
	public static String replace(String source, String pattern, String replace) {
		if (source != null) {
			final int len = pattern.length();
			final StringBuffer sb = new StringBuffer();
			int found = -1;
			int start = 0;

			while ((found = source.indexOf(pattern, start)) != -1) {
				sb.append(source.substring(start, found));
				sb.append(replace);
				start = found + len;
			}

			sb.append(source.substring(start));

			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Matches never overlap: "aaa" with "aa" counts 1.
	 */
	public static int howManyTimes(String data, String delim) {
		int ret = 0;
		int lastIndex = 0;
		int currDelimIndex;
		while (true) {
			currDelimIndex = data.indexOf(delim, lastIndex);
			if (currDelimIndex == -1)
				break;
			ret++;
			lastIndex = currDelimIndex + delim.length();
		}
		return ret;
	}

	public static void main(String[] args) {
		String s = "a|a|a|c";
		// Prints 3 for "a|a|a|c".
		System.out.println("howManyTimes(" + s + ") = " + howManyTimes(s, "|"));
	}
}
