package com.belroren.spacepar.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilsTest {

	@Test
	public void periodStartsAreMidnightsInSeconds() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		assertEquals(String.valueOf(c.getTimeInMillis() / 1000), TimeUtils.getCurrtenMonthTime());
		c.add(Calendar.MONTH, 1);
		assertEquals(String.valueOf(c.getTimeInMillis() / 1000), TimeUtils.getEndMonthTime());
	}

	@Test
	public void weekStartsOnMonday() {
		Calendar monday = Calendar.getInstance();
		monday.setTimeInMillis(Long.parseLong(TimeUtils.mCurrentWeekTime()) * 1000);
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(Long.parseLong(TimeUtils.getNextWeekTime()) * 1000);
		assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
		assertEquals(7 * 86400L, (next.getTimeInMillis() - monday.getTimeInMillis()) / 1000, 3600);
	}
}
