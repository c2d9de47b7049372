/*
 * Checks TimeUtils' period boundaries, which are given as epoch-second strings in the default time
 * zone: the start of the month and of the next month, this week's and next week's Mondays. It also
 * checks that the current-date text is computed at each call and not fixed when first used.
 */
package com.belroren.spacepar.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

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
		// The expected value is built the same way, from the first of this month at midnight, with
		// milliseconds divided down to seconds.
		assertEquals(String.valueOf(c.getTimeInMillis() / 1000), TimeUtils.getCurrtenMonthTime());
		// Calendar.add rolls the year over, so in December the expected end is the first of
		// January.
		c.add(Calendar.MONTH, 1);
		assertEquals(String.valueOf(c.getTimeInMillis() / 1000), TimeUtils.getEndMonthTime());
	}

	/** The date is read at each call: the two zones' dates differ, so one of them differs from the date at load. */
	@Test
	public void followsTheDateAfterItChanges() {
		TimeZone zone = TimeZone.getDefault();
		// The first call is made under the original zone, so a value cached on first use would
		// show up as stale below.
		TimeUtils.getCurrentStringTime();
		try {
			for (String id : new String[] { "Etc/GMT+12", "Pacific/Kiritimati" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				Calendar c = Calendar.getInstance();
				assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 00:00",
						TimeUtils.getCurrentStringTime());
			}
		} finally {
			// The default zone is restored, so later tests in the same JVM run in their usual
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void weekStartsOnMonday() {
		Calendar monday = Calendar.getInstance();
		monday.setTimeInMillis(Long.parseLong(TimeUtils.mCurrentWeekTime()) * 1000);
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(Long.parseLong(TimeUtils.getNextWeekTime()) * 1000);
		assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
		// The 3600-second delta allows for a daylight-saving shift between the two Mondays.
		assertEquals(7 * 86400L, (next.getTimeInMillis() - monday.getTimeInMillis()) / 1000, 3600);
	}
}
