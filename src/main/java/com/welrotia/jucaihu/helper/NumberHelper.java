/*
 * Formats numbers for display: money amounts with one or two decimals, and byte counts in binary
 * units.
 */
package com.welrotia.jucaihu.helper;

import java.text.DecimalFormat;

public class NumberHelper {
	public static String formatDecimal(double amount) {
		DecimalFormat decFormat = new DecimalFormat();
		decFormat.setGroupingUsed(false);
		// Examples: 5 gives "5.0", 3.456 gives "3.46", 12345.6 gives "12345.6" since grouping is
		// off.
		decFormat.setMaximumFractionDigits(2);
		decFormat.setMinimumFractionDigits(1);
		String sumString = decFormat.format(amount);
		return sumString;
	}
	
	public static String readableFileSize(long size) {
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    // For 1536, log10(1536)/log10(1024) ≈ 1.06 truncates to 1, giving "1.5 KB".
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
}
