package br.com.maxicode.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static date helpers; masks are SimpleDateFormat patterns.
 */
public class UtilDate {

	public static Date now() {
		return new Date();
	}

	/** Parses texto with the mask; null when it does not parse. */
	public static Date strToDate(String texto, String mascara) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(mascara);
			// Non-lenient: "31/02" with mask "dd/MM" gives null instead of rolling into March.
			sdf.setLenient(false);
			return sdf.parse(texto.trim());
		} catch (ParseException | RuntimeException e) {
			return null;
		}
	}

	public static String format(Date data, String mascara) {
		// Builds a new SimpleDateFormat per call because the class is not thread-safe.
		return new SimpleDateFormat(mascara).format(data);
	}

	/** data plus dias calendar days, time of day preserved. */
	public static Date addDiasData(Date data, int dias) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		// Uses the default time zone; negative dias go back in time.
		c.add(Calendar.DAY_OF_MONTH, dias);
		return c.getTime();
	}

	/** -1, 0 or 1 with the sign of (b - a): 1 when a is earlier than b. */
	public static int comparaDatas(Date a, Date b) {
		return Long.signum(b.getTime() - a.getTime());
	}

	/** d2 - d1; unit 2 in seconds, every other unit in milliseconds. */
	public static double getDiferencaEntreDatas(Date d1, Date d2, byte unidade) {
		double ms = d2.getTime() - d1.getTime();
		// Dates 1500 ms apart give 1.5 with unidade 2, and 1500.0 with any other unit.
		return unidade == 2 ? ms / 1000 : ms;
	}

	/** The calendar day of data with the time of day of hora. */
	public static Date getMontaDateHora(Date data, Date hora) {
		Calendar dia = Calendar.getInstance();
		dia.setTime(data);
		Calendar h = Calendar.getInstance();
		h.setTime(hora);
		// The fields are read and set in the default time zone.
		for (int campo : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
			dia.set(campo, h.get(campo));
		}
		return dia.getTime();
	}

	/** VB DateSerial(ano, mes, dia), at midnight. */
	public static Date getDateSerial(String ano, String mes, String dia) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is midnight.
		c.clear();
		// Calendar is lenient: month 13 becomes January of the next year, and day 0 the last day
		// of the previous month.
		c.set(Integer.parseInt(ano.trim()), Integer.parseInt(mes.trim()) - 1, Integer.parseInt(dia.trim()));
		return c.getTime();
	}
}
