/*
 * Parses and prints Joda-Time values with fixed formatters shared by all callers, and turns ISO
 * strings from JSON into DateTime values. The ISO formatter keeps the offset found in the text
 * when parsing, so parsed values retain that zone. The pattern formatters print month and weekday
 * names in the default locale. Several helpers chain a parse and a print, and two fill the
 * timeAndDay string resource. The nested Jackson deserializer reuses the ISO parse and cuts the
 * result down to the whole minute.
 */
package de.ixvoza.mobiletv.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Provides utility helpers for working with dates and times.
 */
public final class DateUtils {

	/**
	 * Prints only hour and minute on a 24-hour clock, such as 14:05; it does not produce ISO text.
	 */
	private static final DateTimeFormatter isoDateTimeFormatter = DateTimeFormat.forPattern("HH:mm");
	private static final DateTimeFormatter dayOfMonthFormatter = DateTimeFormat.forPattern("dd");
	private static final DateTimeFormatter sqlDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * The newline puts weekday and time on the first line and day and month on the second, such as
	 * "Monday, 14:05" over "03. March" in an English locale.
	 */
	private static final DateTimeFormatter weekdayTimeDayMonthFormatter = DateTimeFormat.forPattern("EEEE, HH:mm\ndd. MMMM");
	private static final DateTimeFormatter weekdayTimeFormatter = DateTimeFormat.forPattern("EEEE, HH:mm");
	private static final DateTimeFormatter dayMonthFormatter = DateTimeFormat.forPattern("dd. MMMM");
	private static final DateTimeFormatter weekdayTimeShortFormatter = DateTimeFormat.forPattern("EEEE, HH:mm");
	private static final DateTimeFormatter dayMonthAltFormatter = DateTimeFormat.forPattern("dd. MMMM");

	private static final DateTimeFormatter hourMinuteDateFormatter = DateTimeFormat.forPattern("HH:mm\ndd.MM.yyyy");
	private static final DateTimeFormatter dottedDateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");

	private static final DateTimeFormatter dayMonthNameFormatter = DateTimeFormat.forPattern("dd. MMMM");
	private static final DateTimeFormatter dayMonthNumFormatter = DateTimeFormat.forPattern("dd.MM");

	private static final DateTimeFormatter weekdayNameFormatter = DateTimeFormat.forPattern("EEEE");
	/**
	 * Reads yyyy-MM-ddTHH:mm:ss followed by an offset such as +01:00 or Z, without fractional
	 * seconds, and keeps that offset as the result's zone instead of converting to the default
	 * zone.
	 */
	private static final DateTimeFormatter isoOffsetFormatter = ISODateTimeFormat.dateTimeNoMillis().withOffsetParsed();

	/**
	 * Joda throws IllegalArgumentException when the text does not match the pattern, for example
	 * when milliseconds are present.
	 */
	public static DateTime parseIsoDateTime(String isoDateTime) {
		return isoOffsetFormatter.parseDateTime(isoDateTime);
	}

	/**
	 * The text carries no offset, so the result lands in the default time zone.
	 */
	public static DateTime parseSqlDateTime(String sqlDateTime) {
		return sqlDateTimeFormatter.parseDateTime(sqlDateTime);
	}

	public static String formatIsoDateTime(ReadableInstant isoDateTime) {
		return isoOffsetFormatter.print(isoDateTime);
	}

	public static String formatHourMinute(ReadableInstant dateTime) {
		return isoDateTimeFormatter.print(dateTime);
	}

	public static String formatHourMinuteDate(ReadableInstant dateTime) {
		return hourMinuteDateFormatter.print(dateTime);
	}

	/**
	 * Prints the two-digit day and parses it back, so "07" gives 7.
	 */
	public static int getDayOfMonth(ReadableInstant date) {
		return Integer.parseInt(dayOfMonthFormatter.print(date));
	}

	public static String formatWeekdayTimeDayMonth(DateTime dateTime) {
		return weekdayTimeDayMonthFormatter.print(dateTime);
	}

	public static String formatWeekdayTime(DateTime dateTime) {
		return weekdayTimeFormatter.print(dateTime);
	}

	public static String formatDayMonth(DateTime dateTime) {
		return dayMonthFormatter.print(dateTime);
	}

	public static String formatWeekdayTimeShort(DateTime dateTime) {
		return weekdayTimeShortFormatter.print(dateTime);
	}

	public static String formatDayMonthAlt(DateTime dateTime) {
		return dayMonthAltFormatter.print(dateTime);
	}

	/**
	 * Takes the SQL-style text rather than a DateTime, parses it with parseSqlDateTime and
	 * re-prints only day, month and year joined by dots.
	 */
	public static String formatDottedDate(String sqlDateTime) {
		return dottedDateFormatter.print(parseSqlDateTime(sqlDateTime));
	}

	public static String formatWeekdayName(DateTime dateTime) {
		return weekdayNameFormatter.print(dateTime);
	}

	/**
	 * Both parts come from the same parsed value, so the offset in the string decides the shown
	 * day and time; the resource decides their order and wording.
	 */
	public static String formatDayMonthAndTime(String isoDateTime) {
		DateTime dateTime = parseIsoDateTime(isoDateTime);
		return BaseApplication.instance.getString(R.string.timeAndDay, dayMonthNumFormatter.print(dateTime), isoDateTimeFormatter.print(dateTime));
	}

	public static String formatDayMonthAndTimeOf(DateTime dateTime) {
		return BaseApplication.instance.getString(R.string.timeAndDay, dayMonthNumFormatter.print(dateTime), isoDateTimeFormatter.print(dateTime));
	}

	/**
	 * The float cast makes the division fractional. For example, start 10:00, end 11:00 and now
	 * 10:15 give 900 / 3600 * 100 = 25. A now outside the range gives values below 0 or above 100.
	 * Equal start and end divide by zero in float, and Math.round turns the NaN or infinity into 0
	 * or an int limit.
	 */
	public static int percentageOfTime(ReadableInstant start, ReadableInstant end, ReadableInstant now) {
		int totalSeconds = Seconds.secondsBetween(start, end).getSeconds();
		return Math.round((float) Seconds.secondsBetween(start, now).getSeconds() / totalSeconds * 100);
	}

	/**
	 * Jackson deserializer for ISO date-time strings, in the format parseIsoDateTime expects.
	 */
	public static final class IsoDateTimeDeserializer extends JsonDeserializer<DateTime> {
		@Override
		public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			return deserializeDateTime(p, ctxt);
		}

		public DateTime deserializeDateTime(JsonParser jp, DeserializationContext ctxt) throws IOException {
			// Zeroes seconds and milliseconds, so 10:15:42 becomes 10:15:00 with the parsed offset
			// kept.
			return parseIsoDateTime(jp.getValueAsString()).withSecondOfMinute(0).withMillisOfSecond(0);
		}
	}
}
