package com.xm.sdk.conversion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UTCDate {

	/** 当前UTC时间, "yyyy-MM-dd HH:mm:ss" */
	public static String getUTCTimeStr() {
		// Locale.US keeps ASCII digits whatever the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/** 本地时区, hours from UTC */
	public static int getZone() {
		// The raw offset leaves out daylight time, and division truncates: +5:30 gives 5, -3:30
		// gives -3.
		return TimeZone.getDefault().getRawOffset() / 3600000;
	}

	/** 1 while daylight time is in force, else 0 */
	public static int getDst() {
		return TimeZone.getDefault().inDaylightTime(new Date()) ? 1 : 0;
	}
}
