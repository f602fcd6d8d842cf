/*
 * Static helpers for dates and times. They convert between millisecond timestamps and text
 * (yyyyMMdd, m/d/yyyy, locale short/medium/long forms, elapsed-time strings), do month arithmetic,
 * and compute when a recurring schedule next fires. The yyyyMMdd parsers route their input through
 * fixDate, which normalizes each field and makes the month 0-based, so its callers either add 1
 * (SQL dates) or pass the month straight to Calendar. getScheduled builds a candidate from the
 * fields that are set and steps it forward by year, month or day until isDateOk accepts it against
 * the reference time. setTime sets the operating-system clock by running a shell command, and the
 * static formatters nf2 and nf3 are shared by several methods.
 */
package com.telnorix.util;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class DateUtil {
	public static final int MILLIS_IN_SECOND = 1000;
	public static final int MILLIS_IN_MINUTE = MILLIS_IN_SECOND * 60;
	public static final int MILLIS_IN_HOUR = MILLIS_IN_MINUTE * 60;
	public static final int MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;
	/**
	 * These long forms let callers multiply by large day counts without int overflow: 25 *
	 * MILLIS_IN_DAY in int arithmetic would be 2160000000, which exceeds 2147483647.
	 */
	public static final long MILLISECONDS_IN_DAY = 24L * 60 * 60 * 1000;// 86400000
	public static final long MILLISECONDS_IN_WEEK = 7L * MILLISECONDS_IN_DAY;// 604800000
	public static final long MILLISECONDS_IN_MONTH = 2643840000L;
	/**
	 * Exactly three times MILLISECONDS_IN_MONTH (3 × 2643840000).
	 */
	public static final long MILLISECONDS_IN_QUARTER = 7931520000L;
	public static final long MILLISECONDS_IN_YEAR = 31557600000L;
	
	/**
	 * Added to any year below 100 by the parsers, so 99 becomes 1999 and 23 becomes 1923.
	 */
	public static final short CENTURY = 1900;

	/**
	 * These patterns are picked by getSimpleDate according to how close a date is to now; the h
	 * and aa fields give a 12-hour clock with an AM/PM marker.
	 */
	public static SimpleDateFormat TIME = new SimpleDateFormat("h:mmaa");
	public static SimpleDateFormat DAY_AND_TIME = new SimpleDateFormat("EEE h:mmaa");
	public static SimpleDateFormat DAY_OF_MONTH = new SimpleDateFormat("MMM d h:mmaa");
	public static SimpleDateFormat DATE = new SimpleDateFormat("MMM d, yyyy");

	/**
	 * These are resolved once, when the class loads, from the default locale; getDateWithoutTime
	 * relies on shortDate parsing back what it formatted.
	 */
	public final static DateFormat shortDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

	public final static DateFormat mediumDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

	public final static DateFormat longDate = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

	/**
	 * Tolerance used by isDateOk: a candidate up to 10000 ms before the reference time still
	 * counts as due instead of being pushed to the next cycle.
	 */
	protected final static long DELTA = 10000; // 10 seconds
	/**
	 * Prefix matched against the os.name system property.
	 */
	private static final String WIN_ID = "Windows";

	/**
	 * @param month
	 *            counted from 0 to 11
	 * @param year
	 *            - for 2002 it'd be 2002, for 99 it's 1999 and for 23, it's
	 *            1923
	 * @return milliseconds which can be converted to a date by calling new
	 *         Date(long millis)
	 */
	public static long getDateByMonth(int month, int year) throws IllegalArgumentException {
		if (year < 100) {
			year += CENTURY;
		}
		if (month > 11 || month < 0) {
			throw new IllegalArgumentException("month is invalid " + month);
		}
		// cal.set(year, month, 1) leaves hour, minute, second and millisecond at the current
		// instant's values, so the result is the first of the month at today's time of day, not at
		// midnight.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		return cal.getTime().getTime();
	}

	public static long incrMonth(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(millis));
		// Calendar.add clamps the day to the target month's length, so January 31 plus one month
		// gives the last day of February.
		cal.add(Calendar.MONTH, 1);
		return cal.getTime().getTime();
	}

	public static java.sql.Date stringToSQLDate(String from) throws SQLException {
		// Example: "20240315" becomes "20240215" after fixDate (month 0-based); adding 1 back
		// yields java.sql.Date "2024-03-15".
		String date = fixDate(from);
		try {
			// fixDate counts the month from 0
			return java.sql.Date.valueOf(date.substring(0, 4) + "-" + nf2.format(Integer.parseInt(date.substring(4, 6)) + 1) + "-"
					+ date.substring(6, 8));
		} catch (NumberFormatException nfe) {
			try {
				// This fixed date is returned when a number fails to parse.
				return java.sql.Date.valueOf("1998-01-01");
			} catch (Exception e) {
			}
		}
		// Reached only if the fallback date itself throws.
		return null;
	}

	public static boolean isLeapYear(int year) {
		// Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
		if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0))
			return true;
		else
			return false;
	}

	public static int getMonthDays(int month, int year) {
		// The array is created on each call, so the leap-year increment never carries over to the
		// next call; month is 0-based, and a value outside 0..11 throws
		// ArrayIndexOutOfBoundsException.
		int[] DaysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		boolean leapYear = isLeapYear(year);
		if (leapYear) {
			DaysOfMonth[1]++;
		}
		return DaysOfMonth[month];
	}

	/**
	 * Parses "m/d/y" text in which the month is 1-based; all three tokens are required. Example:
	 * "3/5/24" gives month 2, day 5, year 1924.
	 */
	public static long mmddyyToMilliDate(String mmddyy) throws IllegalArgumentException {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = 0;
		int day = 0;
		StringTokenizer st = new StringTokenizer(mmddyy, "/");
		try {
			if (st.hasMoreTokens()) {
				month = Integer.parseInt(st.nextToken()) - 1;
			} else {
				throw new IllegalArgumentException("month not found in " + mmddyy);
			}

			if (st.hasMoreTokens()) {
				day = Integer.parseInt(st.nextToken());
			} else {
				throw new IllegalArgumentException("day not found in " + mmddyy);
			}
			if (st.hasMoreTokens()) {
				year = Integer.parseInt(st.nextToken());
			} else {
				throw new IllegalArgumentException("year not found in " + mmddyy);
			}
			if (year < 100) {
				year += CENTURY;
			}
			if (month > 11 || month < 0) {
				throw new IllegalArgumentException("month is invalid in " + mmddyy);
			}

			// This checks the real month length: "2/29/99" fails because 1999 is not a leap year,
			// while "2/29/2000" passes.
			if (day > getMonthDays(month, year) || day < 1) {
				throw new IllegalArgumentException("day is invalid in " + mmddyy);
			}
			Calendar cal = Calendar.getInstance();

			// Only year, month and day are set, so the time of day stays that of the current
			// instant.
			cal.set(year, month, day);
			return cal.getTime().getTime();

		} catch (Exception e) {
			// Every failure, including the IllegalArgumentExceptions thrown above and
			// NumberFormatException from parseInt, is rewrapped here with the original input and
			// message.
			throw new IllegalArgumentException("date is invalid: " + mmddyy + ", exception: " + e.getMessage());
		}
	}

	/**
	 * Formats the timestamp as a short date and parses it back, which drops the time and yields
	 * local midnight of that day; if parsing fails, the input is returned unchanged.
	 */
	public static long getDateWithoutTime(long millis) {
		try {
			String dateString = getShortDate(millis);
			return shortDate.parse(dateString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}

	/**
	 * @param YYYYMMDD
	 *            date
	 * @return milliseconds which can be converted to calendar by calling new
	 *         Date(long millis)
	 */
	public static long stringToMilliDate(String from) throws IllegalArgumentException, NumberFormatException {
		// Any slash sends the input to the m/d/y parser; its IllegalArgumentException propagates
		// to the caller.
		if (from.indexOf("/") != -1) {
			try {
				return mmddyyToMilliDate(from);
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (Exception e) {
				return 0;
			}
		}
		// fixDate's month is already 0-based, so it goes straight to Calendar.set. Example:
		// "20240315" gives "20240215", which is set as 2024, 2 (March), 15.
		String date = fixDate(from);
		int year = Integer.parseInt(date.substring(0, 4));
		if (year < 100) {
			year += CENTURY;
		}
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));

		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		return cal.getTime().getTime();
	}

	/**
	 * Formats an elapsed time in milliseconds as hours, minutes and seconds,
	 * or as milliseconds when it is shorter than a second.
	 */
	public static String toShortElapsedString(long elapsed) {
		String negative = "";
		// The sign is captured before Math.abs so the unit split below works on a positive value.
		if (elapsed < 0) {
			negative = "-";
		}
		long seconds, millis;
		long minutes;
		long hours;
		elapsed = Math.abs(elapsed);
		hours = 0;
		minutes = 0;
		seconds = 0;
		millis = 0;
		// Units are peeled off from largest to smallest. Example: 3723004 ms becomes 1 h, 2 min, 3
		// s and 4 ms, printed as "001 Hr 02 Min 03 Sec".
		if (elapsed >= DateUtil.MILLIS_IN_HOUR) {
			hours = elapsed / DateUtil.MILLIS_IN_HOUR;
			elapsed -= (hours * DateUtil.MILLIS_IN_HOUR);
		}
		if (elapsed >= DateUtil.MILLIS_IN_MINUTE) {
			minutes = elapsed / DateUtil.MILLIS_IN_MINUTE;
			elapsed -= (minutes * DateUtil.MILLIS_IN_MINUTE);
		}
		if (elapsed >= DateUtil.MILLIS_IN_SECOND) {
			seconds = elapsed / DateUtil.MILLIS_IN_SECOND;
			elapsed -= (seconds * DateUtil.MILLIS_IN_SECOND);
		}
		millis = (int) elapsed;
		if (hours > 0) {
			return negative + nf3.format(hours) + " Hr " + nf2.format(minutes) + " Min " + nf2.format(seconds)
					+ " Sec";
		} else if (minutes > 0) {
			return negative + nf2.format(minutes) + " Min " + nf2.format(seconds) + " Sec";
		} else if (seconds > 0) {
			return negative + nf2.format(seconds) + " Sec";
		} else {
			// Only below one second are the milliseconds shown, for example 250 gives "250 Mi".
			return negative + millis + " Mi";
		}
	}

	/**
	 * Formats an elapsed time in milliseconds as hhh:mm:ss.mmm.
	 */
	public static String toElapsedString(long elapsed) {
		String negative = "";
		if (elapsed < 0) {
			negative = "-";
		}
		long seconds, millis;
		long minutes;
		long hours;
		elapsed = Math.abs(elapsed);
		hours = 0;
		minutes = 0;
		seconds = 0;
		millis = 0;
		// Same split as toShortElapsedString, but every unit is always printed: 3723004 gives
		// "001:02:03.004" and 250 gives "000:00:00.250".
		if (elapsed >= DateUtil.MILLIS_IN_HOUR) {
			hours = elapsed / DateUtil.MILLIS_IN_HOUR;
			elapsed -= (hours * DateUtil.MILLIS_IN_HOUR);
		}
		if (elapsed >= DateUtil.MILLIS_IN_MINUTE) {
			minutes = elapsed / DateUtil.MILLIS_IN_MINUTE;
			elapsed -= (minutes * DateUtil.MILLIS_IN_MINUTE);
		}
		if (elapsed >= DateUtil.MILLIS_IN_SECOND) {
			seconds = elapsed / DateUtil.MILLIS_IN_SECOND;
			elapsed -= (seconds * DateUtil.MILLIS_IN_SECOND);
		}
		millis = (int) elapsed;
		if (hours > 0) {
			return negative + nf3.format(hours) + ":" + nf2.format(minutes) + ":" + nf2.format(seconds) + "."
					+ nf3.format(millis);
		} else if (minutes > 0) {
			return negative + "000:" + nf2.format(minutes) + ":" + nf2.format(seconds) + "." + nf3.format(millis);
		} else if (seconds > 0) {
			return negative + "000:00:" + nf2.format(seconds) + "." + nf3.format(millis);
		} else {
			return negative + "000:00:00." + nf3.format(millis);
		}
	}

	public static String getShortDate(long date) {
		return shortDate.format(new Date(date));
	}

	public static String getMediumDate(long date) {
		return mediumDate.format(new Date(date));
	}

	public static String getLongDate(long date) {
		return longDate.format(new Date(date));
	}

	/**
	 * No zero padding is added and the month becomes 1-based, so March 5 2024 prints as
	 * "3/5/2024", a form that mmddyyToMilliDate accepts.
	 */
	public static String getDateAsmmddyy(long date) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date(date));
		StringBuffer sb = new StringBuffer();
		int month = cd.get(Calendar.MONTH) + 1;
		int day = cd.get(Calendar.DAY_OF_MONTH);
		int year = cd.get(Calendar.YEAR);
		sb.append(month);
		sb.append("/");
		sb.append(day);
		sb.append("/");
		sb.append(year);
		return sb.toString();
	}

	public static String getSimpleDate(Date date) {
		// Each comparison runs only after the larger units match. Same day gives TIME, same week
		// gives DAY_AND_TIME, same year gives DAY_OF_MONTH and any other year gives DATE.
		GregorianCalendar c = new GregorianCalendar();
		GregorianCalendar current = new GregorianCalendar();

		c.setTime(date);
		current.setTime(new Date());

		SimpleDateFormat s = null;

		if (c.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
			if (c.get(Calendar.MONTH) == current.get(Calendar.MONTH)) {
				if (c.get(Calendar.WEEK_OF_YEAR) == current.get(Calendar.WEEK_OF_YEAR)) {
					if (c.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH)) {
						s = TIME;
					} else {
						s = DAY_AND_TIME;
					}
				} else {
					s = DAY_OF_MONTH;
				}
			} else {
				s = DAY_OF_MONTH;
			}
		} else {
			s = DATE;
		}

		return s.format(date);
	}

	protected static boolean isDateOk(Calendar scheduled, Calendar now, int dayOfWeek) {
		// dayOfWeek counts from 0 for Sunday, while Calendar counts from SUNDAY = 1, hence the +1;
		// -1 turns the weekday filter off.
		boolean ok = ((dayOfWeek == -1) || (scheduled.get(Calendar.DAY_OF_WEEK) == (dayOfWeek + 1)));
		// This accepts any candidate no more than DELTA before the reference time, including any
		// later time.
		ok = ok && ((now.getTime().getTime() - scheduled.getTime().getTime()) <= DELTA);
		return ok;
	}

	/**
	 * @param hour
	 *            -1 for any hour
	 * @param minute
	 *            -1 for any minute
	 * @param dayOfMonth
	 *            > 0 for exact day of month
	 * @param month
	 *            > 0 for exact month, counted from 1 to 12
	 * @param dayOfWeek
	 *            -1 for any day of week, otherwise counted from 0 (Sunday)
	 * @return next scheduled date in milliseconds, no earlier than DELTA
	 *         before now; 0 if nothing is set
	 */
	public static long getScheduled(int hour, int minute, int dayOfMonth, int month, int dayOfWeek) {
		// Uses the current moment as the reference time.
		return getScheduled(hour, minute, dayOfMonth, month, dayOfWeek, new Date());
	}

	/**
	 * The first matching branch wins, in this order: day and month together (yearly), day of month
	 * (monthly), month (yearly), hour and minute (daily), hour (daily at :00), minute (daily at
	 * 00:mm), day of week. An unset hour or minute becomes 0 in the first three branches.
	 */
	public static long getScheduled(int hour, int minute, int dayOfMonth, int month, int dayOfWeek, Date fromDate) {
		Calendar c1 = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		now.setTime(fromDate);
		int day = now.get(Calendar.DAY_OF_MONTH);
		int mon = now.get(Calendar.MONTH);
		int year = now.get(Calendar.YEAR);

		if (dayOfMonth > 0 && month > 0) {
			// A fixed calendar date ignores the weekday filter.
			dayOfWeek = -1;
			c1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			c1.set(Calendar.MONTH, month - 1);
			c1.set(Calendar.YEAR, year);
			if (hour >= 0) {
				c1.set(Calendar.HOUR_OF_DAY, hour);
			} else {
				c1.set(Calendar.HOUR_OF_DAY, 0);
			}
			if (minute >= 0) {
				c1.set(Calendar.MINUTE, minute);
			} else {
				c1.set(Calendar.MINUTE, 0);
			}

			// Moves the candidate one year at a time until it is no earlier than DELTA before the
			// reference.
			while (!isDateOk(c1, now, dayOfWeek)) {
				c1.set(Calendar.YEAR, ++year);

				if (hour >= 0) {
					c1.set(Calendar.HOUR_OF_DAY, hour);
				} else {
					c1.set(Calendar.HOUR_OF_DAY, 0);
				}
				if (minute >= 0) {
					c1.set(Calendar.MINUTE, minute);
				} else {
					c1.set(Calendar.MINUTE, 0);
				}
			}
		} else if (dayOfMonth > 0) {
			c1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			c1.set(Calendar.MONTH, mon);
			c1.set(Calendar.YEAR, year);

			if (hour >= 0) {
				c1.set(Calendar.HOUR_OF_DAY, hour);
			} else {
				c1.set(Calendar.HOUR_OF_DAY, 0);
			}
			if (minute >= 0) {
				c1.set(Calendar.MINUTE, minute);
			} else {
				c1.set(Calendar.MINUTE, 0);
			}

			// a month shorter than dayOfMonth is skipped
			while (!isDateOk(c1, now, dayOfWeek) || dayOfMonth > getMonthDays(mon, year) && dayOfMonth <= 31) {
				if (mon == Calendar.DECEMBER) {
					mon = Calendar.JANUARY;
					c1.set(Calendar.YEAR, ++year);
				} else {
					mon++;
				}
				c1.set(Calendar.MONTH, mon);
				c1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				if (hour >= 0) {
					c1.set(Calendar.HOUR_OF_DAY, hour);
				} else {
					c1.set(Calendar.HOUR_OF_DAY, 0);
				}
				if (minute >= 0) {
					c1.set(Calendar.MINUTE, minute);
				} else {
					c1.set(Calendar.MINUTE, 0);
				}
			}
		} else if (month > 0) {
			// Fires on the first day of the given month each year.
			c1.set(Calendar.DAY_OF_MONTH, 1);
			c1.set(Calendar.MONTH, month - 1);
			c1.set(Calendar.YEAR, year);

			if (hour >= 0) {
				c1.set(Calendar.HOUR_OF_DAY, hour);
			} else {
				c1.set(Calendar.HOUR_OF_DAY, 0);
			}
			if (minute >= 0) {
				c1.set(Calendar.MINUTE, minute);
			} else {
				c1.set(Calendar.MINUTE, 0);
			}

			while (!isDateOk(c1, now, dayOfWeek)) {
				c1.set(Calendar.YEAR, ++year);

				if (hour >= 0) {
					c1.set(Calendar.HOUR_OF_DAY, hour);
				} else {
					c1.set(Calendar.HOUR_OF_DAY, 0);
				}
				if (minute >= 0) {
					c1.set(Calendar.MINUTE, minute);
				} else {
					c1.set(Calendar.MINUTE, 0);
				}
			}
		} else if (hour >= 0 && minute >= 0) {
			c1.set(Calendar.DAY_OF_MONTH, day);
			c1.set(Calendar.MONTH, mon);
			c1.set(Calendar.YEAR, year);
			c1.set(Calendar.HOUR_OF_DAY, hour);
			c1.set(Calendar.MINUTE, minute);

			// Steps one day at a time with manual month and year rollover from getMonthDays; with
			// a dayOfWeek filter this becomes weekly. Example: hour 20, minute 0 and reference
			// 20:30 reject today's 20:00 (30 min > DELTA) and choose tomorrow at 20:00.
			while (!isDateOk(c1, now, dayOfWeek)) {
				if (day == getMonthDays(mon, year)) {
					if (mon == Calendar.DECEMBER) {
						mon = Calendar.JANUARY;
						c1.set(Calendar.MONTH, mon);
						c1.set(Calendar.YEAR, ++year);
					} else {
						mon++;
						c1.set(Calendar.MONTH, mon);
					}
					day = 1;
				} else {
					day++;
				}
				c1.set(Calendar.DAY_OF_MONTH, day);
				c1.set(Calendar.HOUR_OF_DAY, hour);
				c1.set(Calendar.MINUTE, minute);
			}
		} else if (hour >= 0) {
			// An hour alone means that hour at minute 0 each day.
			c1.set(Calendar.DAY_OF_MONTH, day);
			c1.set(Calendar.MONTH, mon);
			c1.set(Calendar.YEAR, year);
			c1.set(Calendar.HOUR_OF_DAY, hour);
			c1.set(Calendar.MINUTE, 0);

			while (!isDateOk(c1, now, dayOfWeek)) {
				if (day == getMonthDays(mon, year)) {
					if (mon == Calendar.DECEMBER) {
						mon = Calendar.JANUARY;
						c1.set(Calendar.MONTH, mon);
						c1.set(Calendar.YEAR, ++year);
					} else {
						mon++;
						c1.set(Calendar.MONTH, mon);
					}
					day = 1;
				} else {
					day++;
				}
				c1.set(Calendar.DAY_OF_MONTH, day);
				c1.set(Calendar.HOUR_OF_DAY, hour);
				c1.set(Calendar.MINUTE, 0);
			}
		} else if (minute >= 0) {
			// A minute alone means 00:minute each day, not every hour.
			c1.set(Calendar.DAY_OF_MONTH, day);
			c1.set(Calendar.MONTH, mon);
			c1.set(Calendar.YEAR, year);
			c1.set(Calendar.HOUR_OF_DAY, 0);
			c1.set(Calendar.MINUTE, minute);

			while (!isDateOk(c1, now, dayOfWeek)) {
				if (day == getMonthDays(mon, year)) {
					if (mon == Calendar.DECEMBER) {
						mon = Calendar.JANUARY;
						c1.set(Calendar.MONTH, mon);
						c1.set(Calendar.YEAR, ++year);
					} else {
						mon++;
						c1.set(Calendar.MONTH, mon);
					}
					day = 1;
				} else {
					day++;
				}
				c1.set(Calendar.DAY_OF_MONTH, day);
				c1.set(Calendar.HOUR_OF_DAY, 0);
				c1.set(Calendar.MINUTE, minute);
			}
		} else if (dayOfWeek >= 0) {
			// The hour and minute are never set here, so the time of day stays that of the moment
			// c1 was created.
			c1.set(Calendar.DAY_OF_MONTH, day);
			c1.set(Calendar.MONTH, mon);
			c1.set(Calendar.YEAR, year);

			while (!isDateOk(c1, now, dayOfWeek)) {
				if (day == getMonthDays(mon, year)) {
					if (mon == Calendar.DECEMBER) {
						mon = Calendar.JANUARY;
						c1.set(Calendar.MONTH, mon);
						c1.set(Calendar.YEAR, ++year);
					} else {
						mon++;
						c1.set(Calendar.MONTH, mon);
					}
					day = 1;
				} else {
					day++;
				}
				c1.set(Calendar.DAY_OF_MONTH, day);
			}
		} else {
			// 0 signals that no field was set.
			return 0;
		}
		// Seconds are cleared only after the loop has accepted the candidate.
		c1.set(Calendar.SECOND, 0);
		return c1.getTime().getTime();
	}

	/**
	 * Each field is parsed on its own; a short string or non-digits leave the defaults 1999, month
	 * 0 and day 1. Months outside 1..12 become 0 and days outside 1..31 become 1. Example: "2024"
	 * gives "20240001".
	 */
	private static String fixDate(String date) {
		int myYear = 1999;
		int myMonth = 0;
		int myDay = 1;
		// 0-3 is year
		try {
			myYear = Integer.parseInt(date.substring(0, 4));
		} catch (Exception nfe) {
		}

		// 4-5 is month
		try {
			myMonth = Integer.parseInt(date.substring(4, 6)) - 1;
		} catch (Exception e) {
		}

		// 6-7 is day
		try {
			myDay = Integer.parseInt(date.substring(6, 8));
		} catch (Exception e) {
		}
		if (myYear < 100) {
			myYear += CENTURY;
		}
		if (myMonth < 0 || myMonth > 11) {
			myMonth = 0;
		}
		if (myDay < 1 || myDay > 31) {
			myDay = 1;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(myYear);
		// Padding keeps month and day at two characters, so callers' fixed offsets 4..6 and 6..8
		// line up.
		if (myMonth < 10) {
			sb.append('0');
		}
		sb.append(myMonth);
		if (myDay < 10) {
			sb.append('0');
		}
		sb.append(myDay);
		return sb.toString();
	}

	public static boolean isWindowsPlatform() {
		String sysname = System.getProperty("os.name");
		// os.name may be absent, hence the null check.
		if ((sysname != null) && (sysname.startsWith(WIN_ID))) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the system clock from millis. On Windows it runs "date MM-dd-yyyy" and then "time
	 * HH:mm:ss"; elsewhere it runs /bin/date with a single MMddHHmmyyyy argument, so seconds are
	 * not passed. Each command's stdout and stderr are appended to the caller's buffers, and any
	 * exception yields -1.
	 */
	public static int setTime(long millis, StringBuffer output, StringBuffer error) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(millis));
			Process process = null;
			if (isWindowsPlatform()) {
				String datestr = nf2.format(c.get(Calendar.MONTH) + 1) + "-" + nf2.format(c.get(Calendar.DATE)) + "-"
						+ c.get(Calendar.YEAR);
				String timestr = nf2.format(c.get(Calendar.HOUR_OF_DAY)) + ":" + nf2.format(c.get(Calendar.MINUTE))
						+ ":" + nf2.format(c.get(Calendar.SECOND));

				String[] command = { "cmd", "/c", "date", datestr };
				process = Runtime.getRuntime().exec(command);
				process.waitFor();
				output.append(IOHelper.loadString(process.getInputStream()));
				error.append(IOHelper.loadString(process.getErrorStream()));
				if (debug) {
					System.out.println("Executed [" + command[0] + "," + command[1] + "," + command[2] + ","
							+ command[3] + "] out " + output + ", err " + error);
				}
				command = new String[] { "cmd", "/c", "time", timestr };
				process = Runtime.getRuntime().exec(command);
				process.waitFor();
				output.append(IOHelper.loadString(process.getInputStream()));
				error.append(IOHelper.loadString(process.getErrorStream()));
				if (debug) {
					System.out.println("Executed [" + command[0] + "," + command[1] + "," + command[2] + ","
							+ command[3] + "] out " + output + ", err " + error);
				}
			} else {
				String datestr = nf2.format(c.get(Calendar.MONTH) + 1) + nf2.format(c.get(Calendar.DATE))
						+ nf2.format(c.get(Calendar.HOUR_OF_DAY)) + nf2.format(c.get(Calendar.MINUTE))
						+ c.get(Calendar.YEAR);
				String[] command = { "/bin/date", datestr };
				process = Runtime.getRuntime().exec(command);
				process.waitFor();
				output.append(IOHelper.loadString(process.getInputStream()));
				error.append(IOHelper.loadString(process.getErrorStream()));
				if (debug) {
					System.out.println("Executed [" + command[0] + " " + command[1] + "] out " + output + ", err "
							+ error);
				}
			}
			// On Windows this is the time command's exit value; the date command's status appears
			// only in output and error.
			return process.exitValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Prints the result of one getScheduled call per branch.
	 */
	public static void main(String[] args) {
		try {
			int hour = 20;
			int minute = 0;

			// With hour 20 and minute 0 this takes the hour-and-minute branch, filtered to
			// Wednesdays (3 + 1 = Calendar.WEDNESDAY).
			int dayOfWeek = 3;
			int dayOfMonth = -1;
			int month = -1;
			System.out.println("(hour > 0)");
			System.out.println(new Date(getScheduled(hour, minute, dayOfMonth, month, dayOfWeek)));
			hour = 10;
			minute = 0;
			// Overwritten to -1 inside getScheduled because day and month are both set.
			dayOfWeek = -11;
			dayOfMonth = 1;
			month = 3;
			System.out.println("(day > 0 && month > 0)");
			System.out.println(new Date(getScheduled(hour, minute, dayOfMonth, month, dayOfWeek)));
			hour = 20;
			minute = 0;
			dayOfWeek = -1;
			dayOfMonth = 1;
			month = -1;
			System.out.println("(day > 0)");
			System.out.println(new Date(getScheduled(hour, minute, dayOfMonth, month, dayOfWeek)));

			hour = 20;
			minute = 0;
			dayOfWeek = -1;
			dayOfMonth = -1;
			month = 1;
			System.out.println("(month > 0)");
			System.out.println(new Date(getScheduled(hour, minute, dayOfMonth, month, dayOfWeek)));

			hour = 20;
			minute = 1;
			dayOfWeek = -1;
			dayOfMonth = -1;
			month = -1;
			System.out.println("(hour > 0 && minute > 0)");
			System.out.println(new Date(getScheduled(hour, minute, dayOfMonth, month, dayOfWeek)));

			hour = 20;
			minute = -1;
			dayOfWeek = -1;
			dayOfMonth = -1;
			month = -1;
			System.out.println("(hour > 0)");
			System.out.println(new Date(getScheduled(hour, minute, dayOfMonth, month, dayOfWeek)));

			hour = -1;
			minute = 1;
			dayOfWeek = -1;
			dayOfMonth = -1;
			month = -1;
			System.out.println("(minute > 0)");
			System.out.println(new Date(getScheduled(hour, minute, dayOfMonth, month, dayOfWeek)));

			hour = -1;
			minute = -1;
			dayOfWeek = 1;
			dayOfMonth = -1;
			month = -1;
			System.out.println("(dow >= 0)");
			System.out.println(new Date(getScheduled(hour, minute, dayOfMonth, month, dayOfWeek)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Zero-pads to at least two digits (5 gives "05") and three digits (5 gives "005"); longer
	 * values print in full.
	 */
	static NumberFormat nf2 = new DecimalFormat("00"); // 2 characters
	static NumberFormat nf3 = new DecimalFormat("000"); // 3 characters

	static {
		// Lenient parsing rolls out-of-range fields over instead of rejecting them.
		shortDate.setLenient(true);
		mediumDate.setLenient(true);
		longDate.setLenient(true);
	}

	/**
	 * Setting the system property debug to true makes setTime print each command it runs with its
	 * output.
	 */
	private static boolean debug = System.getProperty("debug", "false").equals("true");
}
