/*
 * Renders how long ago a date was as short Italian text. A formatter built by factory fixes the
 * current time; format turns the elapsed time into seconds, picks the largest fitting unit from
 * second to year with its whole count, and calls the singular or plural method of the
 * FuzzyDateMessages it was given. The two built-in message sets share the thresholds and date
 * patterns and differ only in wording: the upload set says "caricato" for just-now and year-old
 * dates, while the posted set puts "il" before every printed date.
 */
package com.lormelor.youmedia.util;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Formatter sfruttando la messaggistica di una fuzzy date per visualizzare
 * quanto è passato da un certo momento come: 3 minuti fa
 * 
 */
public class FuzzyDateFormatter {

	/**
	 * All units are in seconds, because format divides the millisecond difference by 1000 first. A
	 * month counts as 30 days and a year as 360 days (30 * 12), so those thresholds are
	 * approximate.
	 */
	private static final long UNIT_SECOND = 1L;
	private static final long UNIT_MINUTE = UNIT_SECOND * 60L;
	private static final long UNIT_HOUR = UNIT_MINUTE * 60L;
	private static final long UNIT_DAY = UNIT_HOUR * 24L;
	private static final long UNIT_WEEK = UNIT_DAY * 7L;
	private static final long UNIT_MONTH = UNIT_DAY * 30L;
	private static final long UNIT_YEAR = UNIT_DAY * 30L * 12L;

	/**
	 * Shared instances that a caller picks and passes to factory.
	 */
	public static FuzzyDateMessages uploadFuzzyDateMessages = new UploadFuzzyDateMessages();
	public static FuzzyDateMessages postedFuzzyDateMessages = new PostedFuzzyDateMessages();

	/**
	 * The "now" captured by factory; every format call on the same instance measures against it,
	 * so the relative text drifts if the formatter is kept for a long time.
	 */
	private Long currentTimeMillis;

	private FuzzyDateMessages messages;

	private FuzzyDateFormatter(Long currentTimeMillis, FuzzyDateMessages messages) {
		this.currentTimeMillis = currentTimeMillis;
		this.messages = messages;
	}
	/*
	 * Per ora gestisce solo il passato
	 */
	public String format(Date date) {

		// Integer division truncates, so 1999 ms becomes 1 second. A date in the future gives a
		// negative difference, which lands in the seconds branch.
		Long secondDiff = (currentTimeMillis - date.getTime()) / 1000;

		Long x;

		// Picks the largest unit not above the difference; for example 8 days = 691200 s is at
		// least a week (604800) but below a month (2592000), so x becomes a week.
		if (secondDiff < UNIT_MINUTE) {
			x = UNIT_SECOND;
		} else if (secondDiff < UNIT_HOUR) {
			x = UNIT_MINUTE;
		} else if (secondDiff < UNIT_DAY) {
			x = UNIT_HOUR;
		} else if (secondDiff < UNIT_WEEK) {
			x = UNIT_DAY;
		} else if (secondDiff < UNIT_MONTH) {
			x = UNIT_WEEK;
		} else if (secondDiff < UNIT_YEAR) {
			x = UNIT_MONTH;
		} else {
			x = UNIT_YEAR;
		}

		// Whole units elapsed: 691200 / 604800 = 1, which routes to oneWeekAgo. Counts of 0 or
		// below take the plural path.
		long value = secondDiff / x;

		if (value == 1) {
			return callSingleUnit(x, date);
		} else {
			return callMultiUnit(x, (int) value, date);
		}

	}

	/**
	 * The Long is unboxed for each == comparison, so units are compared by value; anything not
	 * matched earlier is treated as a year.
	 */
	private String callSingleUnit(Long x, Date date) {
		if (x == UNIT_SECOND) {
			return messages.oneSecondAgo(date);
		} else if (x == UNIT_MINUTE) {
			return messages.oneMinuteAgo(date);
		} else if (x == UNIT_HOUR) {
			return messages.oneHourAgo(date);
		} else if (x == UNIT_DAY) {
			return messages.oneDayAgo(date);
		} else if (x == UNIT_WEEK) {
			return messages.oneWeekAgo(date);
		} else if (x == UNIT_MONTH) {
			return messages.oneMonthAgo(date);
		} else {
			return messages.oneYearAgo(date);
		}
	}

	/**
	 * Same unit mapping for every count other than 1, including 0 and negative counts from the
	 * seconds branch.
	 */
	private String callMultiUnit(Long x, int value, Date date) {
		if (x == UNIT_SECOND) {
			return messages.someSecondsAgo(value, date);
		} else if (x == UNIT_MINUTE) {
			return messages.someMinutesAgo(value, date);
		} else if (x == UNIT_HOUR) {
			return messages.someHoursAgo(value, date);
		} else if (x == UNIT_DAY) {
			return messages.someDaysAgo(value, date);
		} else if (x == UNIT_WEEK) {
			return messages.someWeeksAgo(value, date);
		} else if (x == UNIT_MONTH) {
			return messages.someMonthsAgo(value, date);
		} else {
			return messages.someYearsAgo(value, date);
		}
	}

	/**
	 * Reads the system clock once, so build a new formatter for each rendering pass to get fresh
	 * relative times.
	 */
	public static FuzzyDateFormatter factory(FuzzyDateMessages fuzzyDateMessages) {
		return new FuzzyDateFormatter(System.currentTimeMillis(), fuzzyDateMessages);

	}

	/**
	 * Gives relative text up to a day and "ieri" with the time for one day. After that it shows
	 * the weekday, then the day and month, and beyond a year the full date after "caricato il".
	 */
	private static class UploadFuzzyDateMessages implements FuzzyDateMessages {

		TimeZone timeZone = TimeZone.getDefault();
		
		/**
		 * The patterns use the Italian locale and the default time zone read when this instance is
		 * created; a weekday, a day with month, or a full date, always followed by the time.
		 */
		FastDateFormat fullDayFormatter = FastDateFormat.getInstance("EEEEE 'alle' H:mm", timeZone, Locale.ITALIAN);
		FastDateFormat currentYearFormatter = FastDateFormat.getInstance("d MMMMM 'alle' H:mm", timeZone, Locale.ITALIAN);
		FastDateFormat fullDateFormatter = FastDateFormat.getInstance("d MMMMM yyyy 'alle' H:mm", timeZone, Locale.ITALIAN);
		FastDateFormat hourFormatter = FastDateFormat.getInstance("H:mm", timeZone, Locale.ITALIAN);
		
		@Override
		public String oneYearAgo(Date date) {
			return years(date);
		}

		@Override
		public String oneHourAgo(Date date) {
			return "circa un'ora fa";
		}

		@Override
		public String someHoursAgo(int value, Date date) {
			return value + " ore fa";
		}

		@Override
		public String oneDayAgo(Date date) {
			return "ieri alle "+hourFormatter.format(date);
		}

		@Override
		public String someDaysAgo(int value, Date date) {
			// Below 7 days it shows the weekday name and time instead of a count.
			if(value < 7) {
				return fullDayFormatter.format(date);
			} else {
				return weeksAndMonths(date);
			} 
		}

		@Override
		public String oneMinuteAgo(Date date) {
			return "circa un minuto fa";
		}

		@Override
		public String someMinutesAgo(int value, Date date) {
			return value + " minuti fa";
		}

		@Override
		public String oneWeekAgo(Date date) {
			return weeksAndMonths(date);
		}

		@Override
		public String someWeeksAgo(int value, Date date) {
			return weeksAndMonths(date);
		}

		@Override
		public String oneMonthAgo(Date date) {
			return weeksAndMonths(date);
		}

		@Override
		public String someMonthsAgo(int value, Date date) {
			return weeksAndMonths(date);
		}

		private String weeksAndMonths(Date date) {
			return currentYearFormatter.format(date);
		}
		
		private String years(Date date) {
			return "caricato il "+fullDateFormatter.format(date);
		}

		@Override
		public String oneSecondAgo(Date date) {
			return "caricato ora";
		}

		@Override
		public String someSecondsAgo(int value, Date date) {
			// A count of 0 or less means under one second or a future date, and both read as just
			// uploaded.
			if(value < 1) {
				return "caricato ora";
			} else {
				return value + " secondi fa";
			}
		}

		@Override
		public String someYearsAgo(int value, Date date) {
			return years(date);
		}


	}

	/**
	 * Same thresholds and patterns as the upload set, but "ora" for just now, and every printed
	 * date begins with "il".
	 */
	private static class PostedFuzzyDateMessages implements FuzzyDateMessages {

		TimeZone timeZone = TimeZone.getDefault();
		
		FastDateFormat fullDayFormatter = FastDateFormat.getInstance("EEEEE 'alle' H:mm", timeZone, Locale.ITALIAN);
		FastDateFormat currentYearFormatter = FastDateFormat.getInstance("d MMMMM 'alle' H:mm", timeZone, Locale.ITALIAN);
		FastDateFormat fullDateFormatter = FastDateFormat.getInstance("d MMMMM yyyy 'alle' H:mm", timeZone, Locale.ITALIAN);
		FastDateFormat hourFormatter = FastDateFormat.getInstance("H:mm", timeZone, Locale.ITALIAN);
		
		@Override
		public String oneYearAgo(Date date) {
			return years(date);
		}

		@Override
		public String oneHourAgo(Date date) {
			return "circa un'ora fa";
		}

		@Override
		public String someHoursAgo(int value, Date date) {
			return value + " ore fa";
		}

		@Override
		public String oneDayAgo(Date date) {
			return "ieri alle "+hourFormatter.format(date);
		}

		@Override
		public String someDaysAgo(int value, Date date) {
			if(value < 7) {
				return fullDayFormatter.format(date);
			} else {
				return weeksAndMonths(date);
			} 
		}

		@Override
		public String oneMinuteAgo(Date date) {
			return "circa un minuto fa";
		}

		@Override
		public String someMinutesAgo(int value, Date date) {
			return value + " minuti fa";
		}

		@Override
		public String oneWeekAgo(Date date) {
			return weeksAndMonths(date);
		}

		@Override
		public String someWeeksAgo(int value, Date date) {
			return weeksAndMonths(date);
		}

		@Override
		public String oneMonthAgo(Date date) {
			return weeksAndMonths(date);
		}

		@Override
		public String someMonthsAgo(int value, Date date) {
			return weeksAndMonths(date);
		}

		private String weeksAndMonths(Date date) {
			return "il "+currentYearFormatter.format(date);
		}
		
		private String years(Date date) {
			return "il "+fullDateFormatter.format(date);
		}

		@Override
		public String oneSecondAgo(Date date) {
			return "ora";
		}

		@Override
		public String someSecondsAgo(int value, Date date) {
			// A count of 0 or less, meaning under a second or a future date, reads as now.
			if(value < 1) {
				return "ora";
			} else {
				return value + " secondi fa";
			}
		}

		@Override
		public String someYearsAgo(int value, Date date) {
			return years(date);
		}


	}

	/**
	 * One method per unit in singular and plural form; value is the whole count of units computed
	 * by format.
	 */
	public interface FuzzyDateMessages {

		String oneYearAgo(Date date);

		String someYearsAgo(int value, Date date);

		String oneHourAgo(Date date);

		String someHoursAgo(int value, Date date);

		String oneDayAgo(Date date);

		String someDaysAgo(int value, Date date);

		String oneMinuteAgo(Date date);

		String someMinutesAgo(int value, Date date);

		String oneWeekAgo(Date date);

		String someWeeksAgo(int value, Date date);

		String oneMonthAgo(Date date);

		String someMonthsAgo(int value, Date date);

		String oneSecondAgo(Date date);

		String someSecondsAgo(int value, Date date);
	}
}
