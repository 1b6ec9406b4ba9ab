/*
 * Turns a byte count given as a decimal string into text with one decimal place in MB, KB or Byte.
 */
package com.albeto.android.hanatalk.common.util;

public class FileSizeFormatUtils {

	static final long[] DIVIDERS = new long[] { 1048576, 1024, 1 };
	static final String[] UNITS = new String[] { "MB", "KB", "Byte" };

	/**
	 * Picks the first divider not above the size: "1536" gives 1.5KB and "512" gives 512.0Byte.
	 * Null returns an empty string, zero or negative sizes return null, and non-numeric text
	 * throws NumberFormatException.
	 */
	public static String getCanHumanReadFileSize(String size) {
		if (size == null) {
			return "";
		}

		long lsize = Long.parseLong(size);

		String result = null;
		for (int i = 0; i < DIVIDERS.length; i++) {
			long divider = DIVIDERS[i];
			if (lsize >= divider) {

				result = format(lsize, divider, UNITS[i]);
				break;
			}
		}

		return result;
	}

	public static String format(final long value, final long divider,
			final String unit) {
		final double result = divider > 1 ? (double) ((float) value / divider) : (double) value;
		return String.format("%.1f%s", Double.valueOf(result), unit);
	}
}
