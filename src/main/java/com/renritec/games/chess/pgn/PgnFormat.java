/*
 * Converts between Java values and their PGN tag text. Booleans become "1" or "0" and integers are
 * written in decimal. Dates use YYYY.MM.dd with "?" for unknown parts, times use HH:mm:ss, and
 * results go through PgnGameOutcome. Every parse method reports unreadable text with
 * IllegalArgumentException or one of its subclasses.
 */
package com.renritec.games.chess.pgn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Utility class containing methods for formatting and parsing PGN values.
 */
class PgnFormat {

	/* Booleans. */

	public static String format(boolean booleanValue) {
		String representation;
		if (booleanValue) {
			representation = "1";
		} else {
			representation = "0";
		}
		return representation;
	}

	/**
	 * Only the exact strings "1" and "0" are accepted; "true", " 1" and an empty string all throw.
	 */
	public static boolean parseBoolean(String representation) {
		if (representation.equals("1")) {
			return true;
		} else if (representation.equals("0")) {
			return false;
		} else {
			String errorMessage = "Error parsing PGN tag boolean value:"
					+ representation;
			throw new IllegalArgumentException(errorMessage);
		}
	}

	/* Integers. */

	public static String format(int integerValue) {
		return Integer.toString(integerValue);
	}

	/**
	 * A non-digit value such as "?" throws NumberFormatException, so callers must filter out "?"
	 * before calling.
	 */
	public static int parseInteger(String representation) {
		return Integer.parseInt(representation);
	}

	/* LocalDates. */

	private static final String UNKNOWN_DATE_VALUE = "????.??.??";

	/**
	 * Joda pattern where MM and dd pad to two digits; for example, month 3 prints as 03.
	 */
	private static final String DATE_FORMAT = "YYYY.MM.dd";

	private static final Pattern datePattern;

	static {
		String UNKNOWN_YEAR = "\\?\\?\\?\\?";
		String UNKNOWN_MONTH = "\\?\\?";
		String UNKNOWN_DAY = UNKNOWN_MONTH;
		String DELIMITER = "\\.";

		// Group 1 captures four year digits, and groups 2 and 3 capture the month and day digits.
		// A run of "?" matches without capturing, so its group is null. Each part must be all
		// digits or all "?", so a part that mixes them does not match.
		String YEAR_PATTERN = "(?:(\\d{4})|(?:" + UNKNOWN_YEAR + "))";
		String MONTH_PATTERN = "(?:(\\d{2})|(?:" + UNKNOWN_MONTH + "))";
		String DAY_PATTERN = MONTH_PATTERN;

		datePattern = Pattern.compile(YEAR_PATTERN + DELIMITER + MONTH_PATTERN
				+ DELIMITER + DAY_PATTERN);
	}

	public static String format(LocalDate date) {
		String representation;
		if (date == null) {
			representation = UNKNOWN_DATE_VALUE;
		} else {
			representation = date.toString(DATE_FORMAT);
		}
		return representation;
	}

	public static LocalDate parseDate(String representation) {
		LocalDate date = null;

		Matcher dateMatcher = datePattern.matcher(representation);
		// matches requires the whole string to fit, so trailing text or a missing part throws
		// below.
		if (dateMatcher.matches()) {
			int year = -1;
			int month = -1;
			int day = -1;

			if (dateMatcher.group(1) == null) {
				year = -1;
			} else {
				year = Integer.parseInt(dateMatcher.group(1));
			}

			/* An unknown month or day falls back to January 1st. */
			if (dateMatcher.group(2) == null || dateMatcher.group(3) == null) {
				month = 1;
				day = 1;
			} else {
				month = Integer.parseInt(dateMatcher.group(2));
				day = Integer.parseInt(dateMatcher.group(3));
			}

			// An unknown year discards the whole date, so "????.05.10" parses to null, which
			// format writes back as "????.??.??". A known year with an unknown month, as in
			// "1990.??.15", becomes year 1990, month 1, day 1, and the day is lost.
			if (year == -1) {
				date = null;
			} else {
				// Digits that form no real date, such as month 13, make the LocalDate constructor
				// throw.
				date = new LocalDate(year, month, day);
			}

		} else {
			String errorMessage = "Error parsing PGN tag date value: "
					+ representation + ".";
			errorMessage += "\nThe date must be formatted like YYYY.MM.dd,"
					+ " with optional ? for unknown values.";
			throw new IllegalArgumentException(errorMessage);
		}
		return date;
	}

	/* Times. */

	private static final String TIME_FORMAT = "HH:mm:ss";

	/**
	 * Unlike format(LocalDate), this has no unknown form for a null time; passing null throws
	 * NullPointerException.
	 */
	public static String format(LocalTime time) {
		return time.toString(TIME_FORMAT);
	}

	public static LocalTime parseTime(String representation) {
		DateTimeFormatter dateTimeFormatter = DateTimeFormat
				.forPattern(TIME_FORMAT);
		// The parser fills in a date part of its own, which the LocalTime conversion then drops,
		// keeping only hours, minutes and seconds.
		DateTime dateTime = dateTimeFormatter.parseDateTime(representation);
		return new LocalTime(dateTime);
	}

	/* GameResults. */

	public static String format(PgnGameOutcome gameResult) {
		return gameResult.getDescription();
	}

	public static PgnGameOutcome parseGameResult(String representation) {
		return PgnGameOutcome.parse(representation);
	}

}
