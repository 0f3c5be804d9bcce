/*
 * Covers DateUtil's conversions between text, Date and Timestamp, its rejection of text that does
 * not match a pattern, and getBetweenTime across the accepted unit codes. The conversion test
 * round-trips one leap-day time. The difference test uses one fixed span, 90,001,500 ms, in every
 * unit.
 */
package com.altevan.util;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void conversionsBetweenTextDatesAndTimestamps() throws ParseException {
		// 29 February 2024 is a valid leap day, so parsing succeeds.
		Date date = DateUtil.getStringFormatDate("2024-02-29 13:45:06", "yyyy-MM-dd HH:mm:ss");
		assertEquals("2024/02/29 13:45", DateUtil.getDateFormatString(date, "yyyy/MM/dd HH:mm"));
		Timestamp stamp = DateUtil.getDateFormatTimestamp(date);
		// The Timestamp and Date conversions keep the exact millisecond value.
		assertEquals(date.getTime(), stamp.getTime());
		assertEquals(date.getTime(), DateUtil.getTimestampFormatDate(stamp).getTime());
		// A compact pattern parses to the same moment as Timestamp.valueOf in the local zone.
		assertEquals(Timestamp.valueOf("2024-02-29 13:45:06"),
				DateUtil.getStringFormatTimeStamp("20240229134506", "yyyyMMddHHmmss"));
		assertEquals("13:45:06", DateUtil.getTimeStempFormatString(stamp, "HH:mm:ss"));
	}

	@Test(expected = ParseException.class)
	public void textThatDoesNotFitTheFormatIsRefused() throws ParseException {
		DateUtil.getStringFormatTimeStamp("29.02.2024", "yyyy-MM-dd");
	}

	@Test
	public void betweenTimeInEachUnit() {
		Date st = new Date(0);
		// 90,001,500 ms is 90,001.5 seconds, 1,500.025 minutes, about 25.0004 hours and about 1.04
		// days.
		Date et = new Date(90000000L + 1500);
		// The later date comes first here and the result is still "1".
		assertEquals("1", DateUtil.getBetweenTime(et, st, "dd"));
		assertEquals("1", DateUtil.getBetweenTime(st, et, "DD"));
		// Both letter cases of each code give the same unit, and fractions are dropped, as in 25
		// hours and 1500 minutes.
		assertEquals("25", DateUtil.getBetweenTime(st, et, "HH"));
		assertEquals("25", DateUtil.getBetweenTime(st, et, "hh"));
		assertEquals("1500", DateUtil.getBetweenTime(st, et, "MM"));
		assertEquals("1500", DateUtil.getBetweenTime(st, et, "mm"));
		assertEquals("90001", DateUtil.getBetweenTime(st, et, "ss"));
		assertEquals("90001", DateUtil.getBetweenTime(st, et, "SS"));
		// The yyyy code gives "0" for this span.
		assertEquals("0", DateUtil.getBetweenTime(st, et, "yyyy"));
	}
}
