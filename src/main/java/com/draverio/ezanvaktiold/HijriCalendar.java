/*
 * The constructor works out once the Hijri day, month and year, the weekday and the Regaib flag of
 * a Gregorian date; the getters and checkIfHolyDay only read these results. Month boundaries come
 * from monthStart, which asks NewMoon.findPhase for the exact new moon near a mean lunation time.
 */
package com.draverio.ezanvaktiold;

/**
 * Hijri date of a Gregorian date. Each month starts on the day after the evening that can show
 * the crescent of the astronomical new moon: the new moon's UTC date, or the next day for a new
 * moon after 14:00 UTC; months are counted in lunations from the new moon of 6 January 2000.
 */
public class HijriCalendar {

	// Julian date of the new moon of 6 January 2000, and the months from 1 Muharrem 1 to the
	// month it starts (Sevval 1420)
	private static final double JD_ANCHOR = 2451550.26;
	private static final int MONTHS_ANCHOR = 17037;
	private static final double SYNODIC = 29.530588853;

	private NewMoon newMoon = new NewMoon();
	private int hijriDay;
	private int hijriMonth;
	private int hijriYear;
	private int day;
	private boolean regaib;

	/** month is 1-12 */
	public HijriCalendar(int year, int month, int dayOfMonth) {
		long jdn = julianDayNumber(year, month, dayOfMonth);
		// JDN modulo 7 is 0 on a Monday, so adding 1 makes 0 Sunday. For 6 January 2000, JDN
		// 2451550, (2451550 + 1) % 7 = 4, a Thursday.
		day = (int) ((jdn + 1) % 7);
		// The mean-lunation guess can be one month off near a boundary. The two loops settle k so
		// that monthStart(k) <= jdn < monthStart(k + 1).
		int k = (int) Math.floor((jdn - JD_ANCHOR) / SYNODIC);
		while (monthStart(k) > jdn)
			k--;
		while (monthStart(k + 1) <= jdn)
			k++;
		// For k = 0, n = 17037, so the year is 17037 / 12 + 1 = 1420 and the month is 17037 % 12 +
		// 1 = 10.
		int n = k + MONTHS_ANCHOR;
		hijriYear = n / 12 + 1;
		hijriMonth = n % 12 + 1;
		hijriDay = (int) (jdn - monthStart(k) + 1);
		// Thursday before the first Friday of Recep, which can be the last day of Cemaziyelahir
		regaib = day == 4 && (hijriMonth == 7 && hijriDay <= 6
				|| hijriMonth == 6 && monthStart(k + 1) == jdn + 1);
	}

	// Julian day number of the first day of lunation k: the day after the evening that can show
	// its crescent, which is the new moon's UTC date, or the next one for a new moon after 14:00 UTC
	private long monthStart(int k) {
		double T = (JD_ANCHOR + k * SYNODIC - 2451545.0) / 36525.0;
		double jd = 2451545.0 + newMoon.findPhase(T) * 36525.0;
		// Adding 0.5 turns the JD into a civil day that starts at midnight, and the extra 10/24
		// pushes a new moon after 14:00 UTC into the next day. For example, JD 2451550.26 (18:14
		// UTC) gives floor(2451551.18) = 2451551, so the month starts on 2451552.
		return (long) Math.floor(jd + 0.5 + 10 / 24.0) + 1;
	}

	private static long julianDayNumber(int year, int month, int dayOfMonth) {
		int a = (14 - month) / 12;
		long y = year + 4800 - a;
		int m = month + 12 * a - 3;
		// Worked for 2000-01-06: a = 1, y = 6799 and m = 10, so 6 + 306 + 2481635 + 1699 - 67 + 16
		// - 32045 = 2451550.
		return dayOfMonth + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}

	public int getHijriDay() {
		return hijriDay;
	}

	/** 1 Muharrem ... 12 Zilhicce */
	public int getHijriMonth() {
		return hijriMonth;
	}

	public int getHijriYear() {
		return hijriYear;
	}

	/** 0 Sunday ... 6 Saturday */
	public int getDay() {
		return day;
	}

	/** Index into R.array.dinigunler, 0 for an ordinary day */
	public int checkIfHolyDay() {
		if (regaib)
			return 4;
		// Keys are month * 100 + day, so day 27 of month 9 is 927. Regaib is tested before the
		// switch because it has no fixed date.
		switch (hijriMonth * 100 + hijriDay) {
		case 101: return 1;
		case 110: return 2;
		case 312: return 3;
		case 727: return 5;
		case 815: return 6;
		case 901: return 7;
		case 927: return 8;
		case 1001: return 9;
		case 1002: return 10;
		case 1003: return 11;
		case 1209: return 12;
		case 1210: return 13;
		case 1211: return 14;
		case 1212: return 15;
		case 1213: return 16;
		}
		return 0;
	}
}
