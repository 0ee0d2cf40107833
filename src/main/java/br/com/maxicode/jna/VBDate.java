package br.com.maxicode.jna;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates as VB/OLE Automation doubles: days since 30/12/1899, the fraction being the time of day.
 */
public class VBDate {

	public static double datetodouble(Date data) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		// Zone and DST offsets are added so the fraction is local wall-clock time.
		long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		// 25569 moves the count from the Java epoch to the OLE base; local midday on the Java
		// epoch day gives 25569.5.
		return local / 86400000d + 25569d;
	}
}
