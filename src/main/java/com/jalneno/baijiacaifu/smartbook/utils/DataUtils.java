/*
 * Adds thousands separators to numeric strings by way of BigDecimal, so surrounding spaces are
 * trimmed; text that is not a number throws NumberFormatException.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DataUtils {

	/**
	 * 整数加千分位："1234567" -> "1,234,567"
	 */
	public static String addComma(String number) {
		// "#,##0" drops the fraction using DecimalFormat's default half-even rounding, so "2.5"
		// gives "2" and "3.5" gives "4".
		return new DecimalFormat("#,##0").format(new BigDecimal(number.trim()));
	}

	/**
	 * 加千分位并保留小数："-1234.5" -> "-1,234.5"
	 */
	public static String addCommaDots(String number) {
		// Keeps at most two decimals, also rounded half-even, and drops trailing zeros: "1234.50"
		// gives "1,234.5".
		return new DecimalFormat("#,##0.##").format(new BigDecimal(number.trim()));
	}
}
