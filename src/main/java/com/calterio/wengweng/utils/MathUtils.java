/*
 * Rounding helpers, plus a formatter that prints latitude and longitude as a hemisphere letter
 * followed by one decimal place.
 */
package com.calterio.wengweng.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MathUtils {

	/** 浮点类型精确四舍五入 **/
	public static float formatFloat(float data, int newScale) {
		BigDecimal b = new BigDecimal(data);
		return b.setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** 双精度类型精确四舍五入 **/
	public static double formatDouble(double data, int newScale) {
		BigDecimal b = new BigDecimal(data);
		// new BigDecimal(double) takes the exact binary value before rounding half-up. For
		// example, formatDouble(1.25, 1) gives 1.3 because 1.25 is exact in binary.
		return b.setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 格式化经纬度
	 * 
	 * @param latd 纬度
	 * @param lond 经度
	 * @return 格式化后的经纬度
	 */
	public static String formatCoordinateString(double latd, double lond) {
		DecimalFormat df = new DecimalFormat("#.0");
		// Only strictly positive values get N or E, so 0 gets S or W. "#.0" keeps one fraction
		// digit and drops a zero integer part. Example: (39.9042, -116.4074) gives
		// "N39.9°,W116.4°", and 0.5 prints as ".5".
		String N = latd > 0D ? "N" : "S";
		String E = lond > 0D ? "E" : "W";
		return new StringBuilder(N).append(df.format(Math.abs(latd))).append("°,")
				.append(E).append(df.format(Math.abs(lond))).append("°")
				.toString();
	}

	/**
	 * 格式化经纬度
	 * 
	 * @param latStr 纬度
	 * @param lonStr 经度
	 * @return 格式化后的经纬度
	 */
	public static String formatCoordinateString(String latStr, String lonStr) {
		String chordinate = "";
		double latd = 0f;
		double lond = 0f;
		try {
			latd = Double.valueOf(latStr);
			lond = Double.valueOf(lonStr);
		} catch (NumberFormatException e) {
			// Text that Double.valueOf cannot parse makes the method return the empty string.
			return chordinate;
		}
		DecimalFormat df = new DecimalFormat("#.0");
		String N = latd > 0D ? "N" : "S";
		String E = lond > 0D ? "E" : "W";
		chordinate = new StringBuilder(N).append(df.format(Math.abs(latd)))
				.append("°,").append(E).append(df.format(Math.abs(lond)))
				.append("°").toString();
		return chordinate;
	}

}
