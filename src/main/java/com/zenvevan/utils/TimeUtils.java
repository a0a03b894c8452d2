/*
 * Formats a millisecond duration as a two-digit minutes:seconds string.
 */
package com.zenvevan.utils;

public class TimeUtils {

	/**
	 * 根据时间戳计算时间,短（分:秒）
	 */
	public static String formatTime(long timeLong) {
		String timeStr = null;
		long hour = 0;
		long minute = 0;
		long second = 0;
		long milliSecond = 0;
		final int ss  = 1000;
		final int mi = ss*60;
		final int hh = mi*60;
		final int dd = hh*24;
		// Whole days and hours are taken off first and left out of the result, so only the
		// remainder within the hour shows: 3,725,000 ms is 1 h, 2 min and 5 s, and gives "02:05".
		long day = timeLong / dd;
		hour = (timeLong - day * dd) / hh;
		minute = (timeLong - day * dd - hour * hh) / mi ;
		second = (timeLong - day * dd - hour * hh - minute * mi) / ss ;
		milliSecond = timeLong - day * dd - hour * hh- minute * mi - second * ss;

		String strDay = day < 10 ? "0" + day : "" + day; //天
		String strHour = hour < 10 ? "0" + hour : "" + hour;  //小时
		String strMinute = minute < 10 ? "0" + minute : "" + minute;  //分钟
		String strSecond = second < 10 ? "0" + second : "" + second; //秒
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond; //毫秒
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""+ strMilliSecond;  
		return timeStr = strMinute+":"+strSecond;
	}
}
