/*
 * Checks DataUtils' date conversions: Chinese-format text becomes a ten-digit seconds string and
 * converts back to the same date, text in another format gives null, and getWeek numbers a Monday
 * 1 and the following Sunday 7.
 */
package com.belroren.spacepar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataUtilsTest {

	@Test
	public void timeTextRoundTripsThroughSeconds() {
		String seconds = DataUtils.getTime("2015年01月19日 13:31");
		assertEquals(10, seconds.length());
		assertEquals("2015年01月19日", DataUtils.getStrTime(seconds));
		assertEquals(60, Long.parseLong(DataUtils.getTime("2015年01月19日 13:32")) - Long.parseLong(seconds));
	}

	@Test
	public void unparsableTimeGivesNull() {
		assertNull(DataUtils.getTime("2015-01-19 13:31"));
	}

	@Test
	public void weekRunsFromMondayOneToSundaySeven() {
		assertEquals(1, DataUtils.getWeek("2015-01-19 00:00:00"));
		assertEquals(7, DataUtils.getWeek("2015-01-25 00:00:00"));
	}
}
