/*
 * Checks DateUtil's validation of yyyyMMdd strings and its day arithmetic. The day arithmetic
 * covers year ends, conversion between yyyyMMdd and the yyyyDDD day-of-year form, day counts
 * across a daylight-saving change, weekday numbers, and the next 09:00 time stamp.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateUtilTest {

	@Test
	void checkDateStr() {
		assertTrue(DateUtil.checkDateStr("20240229"));
		// 2023 is not a leap year, so 29 February fails, while 2024 passes. Strings of the wrong
		// length or null also give false.
		assertFalse(DateUtil.checkDateStr("20230229"));
		assertFalse(DateUtil.checkDateStr("20241301"));
		assertFalse(DateUtil.checkDateStr("2024010105"));
		assertFalse(DateUtil.checkDateStr("202401"));
		assertFalse(DateUtil.checkDateStr(null));
	}

	@Test
	void dayArithmetic() {
		assertEquals("20240101", DateUtil.addM2M("20231231", 1));
		assertEquals("20231231", DateUtil.addM2M("20240101", -1));
		// 10 February is day 31 + 10 = 41, written as 2024041. Day 60 of 2024 is 31 + 29 = 60,
		// which is 29 February.
		assertEquals("2024041", DateUtil.addM2D("20240210", 0));
		assertEquals("2025001", DateUtil.addM2D("20241231", 1));
		assertEquals("20240229", DateUtil.addD2M("2024060", 0));
		assertEquals("20241231", DateUtil.addD2M("2025001", -1));
		assertEquals(30, DateUtil.dateDiff("20240101", "20240131"));
		assertEquals(366, DateUtil.dateDiff("20240101", "20250101"));
		assertEquals(-30, DateUtil.dateDiff("20240131", "20240101"));
		TimeZone zone = TimeZone.getDefault();
		// Berlin's clocks move forward on 2024-03-31. The difference must still count that 23-hour
		// day as 1.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// 2024-03-31 has 23 hours there.
			assertEquals(1, DateUtil.dateDiff("20240330", "20240331"));
		} finally {
			TimeZone.setDefault(zone);
		}
		// Days are numbered from 1 for Sunday, so Monday 2024-01-01 gives 2 and Sunday 2024-12-29
		// gives 1.
		assertEquals(2, DateUtil.getDayOfWeek("20240101"));
		assertEquals(1, DateUtil.getDayOfWeek("20241229"));
	}

	@Test
	void nextMidstDateTime() {
		// A time up to and including 09:00:00 gives 09:00:00 of the same day, any later time gives
		// 09:00:00 of the next day, and a string shorter than 14 characters gives null.
		assertEquals("20231231090000", DateUtil.getNextMidstDateTime("20231231085959"));
		assertEquals("20231231090000", DateUtil.getNextMidstDateTime("20231231090000"));
		assertEquals("20240101090000", DateUtil.getNextMidstDateTime("20231231090001"));
		assertEquals("20240101090000", DateUtil.getNextMidstDateTime("20231231100000"));
		assertNull(DateUtil.getNextMidstDateTime("2023123109"));
	}
}
