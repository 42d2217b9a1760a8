package com.draverio.ezanvaktiold;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HijriCalendarTest {

	@Test
	public void ramazan1446() {
		HijriCalendar hc = new HijriCalendar(2025, 3, 1);
		assertEquals(1, hc.getHijriDay());
		assertEquals(9, hc.getHijriMonth());
		assertEquals(1446, hc.getHijriYear());
	}

	@Test
	public void muharrem1447() {
		HijriCalendar hc = new HijriCalendar(2025, 6, 26);
		assertEquals(1, hc.getHijriDay());
		assertEquals(1, hc.getHijriMonth());
		assertEquals(1447, hc.getHijriYear());
	}

	@Test
	public void ramazanHolyDay() {
		assertEquals(7, new HijriCalendar(2025, 3, 1).checkIfHolyDay());
	}
}
