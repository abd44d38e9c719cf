package de.melvono.cyreno.core.backend;

import android.content.Context;

import de.melvono.cyreno.core.CFApplication;
import de.melvono.cyreno.core.R;
import de.melvono.cyreno.core.data.CFBroadcast;
import de.melvono.cyreno.core.data.CFShow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the backend and of Twitter, relative and absolute date texts, broadcast status
 * and staleness checks. SimpleDateFormat is not thread-safe, so every call gets a new instance.
 */
public class DateHelper {

	public static enum BroadcastStatus {
		PAST, RUNNING, IN_FUTURE
	}

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long WEEK = 7 * DAY;

	/**
	 * The backend format, e.g. "2014-03-01 20:15:00", in the device's time zone.
	 */
	public static SimpleDateFormat getCyrenoDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Twitter's created_at format, e.g. "Sat Mar 01 20:15:00 +0000 2014".
	 */
	public static SimpleDateFormat getTwitterDateFormat() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
	}

	/**
	 * A backend time string in epoch milliseconds; 0 when it cannot be parsed.
	 */
	public static long getDateInMilliseconds(String date) {
		try {
			return getCyrenoDateFormat().parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * How long ago the date is, from the date_* strings, e.g. "5 Minuten", as in "vor 5 Minuten".
	 * The texts come through the application context.
	 */
	public static String calculateCommentTypeDates(Date date) {
		Context context = CFApplication.getAppContext();
		long age = Math.max(0, System.currentTimeMillis() - date.getTime());
		if (age < MINUTE) return context.getString(R.string.date_just_now);
		if (age < HOUR) return ago(context, age / MINUTE, R.string.date_made_one_minute_ago, R.string.date_made_x_minutes_ago);
		if (age < DAY) return ago(context, age / HOUR, R.string.date_made_one_hour_ago, R.string.date_made_x_hours_ago);
		if (age < WEEK) return ago(context, age / DAY, R.string.date_made_one_day_ago, R.string.date_made_x_days_ago);
		return ago(context, age / WEEK, R.string.date_made_one_week_ago, R.string.date_made_x_weeks_ago);
	}

	private static String ago(Context context, long count, int one, int many) {
		return count == 1 ? context.getString(one) : context.getString(many, (int) count);
	}

	public static String getFormatedDateString(Date date, SimpleDateFormat format) {
		return format.format(date);
	}

	/**
	 * Start of a broadcast as day and time, e.g. "Heute um 20:15 Uhr".
	 */
	public static String getFormatedStartDate(Date date, Context context) {
		return dayAndTime(context, date);
	}

	/**
	 * When a show was watched or rated, e.g. "Gestern um 20:15 Uhr".
	 */
	public static String dateHelperUserProfileShowTimestamp(Context context, Date date) {
		return dayAndTime(context, date);
	}

	/**
	 * The day is named relative to today, from the day before yesterday to the day after
	 * tomorrow, and else given as a date.
	 */
	private static String dayAndTime(Context context, Date date) {
		int[] names = { R.string.date_day_before_yesterday, R.string.date_yesterday, R.string.date_today,
				R.string.date_tomorrow, R.string.date_day_after_tomorrow };
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		String dayText = new SimpleDateFormat("dd.MM.yyyy").format(date);
		for (int offset = -2; offset <= 2; offset++) {
			Calendar other = Calendar.getInstance();
			other.add(Calendar.DAY_OF_YEAR, offset);
			if (other.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& other.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
				dayText = context.getString(names[offset + 2]);
		}
		return context.getString(R.string.broadcast_time_info, dayText, new SimpleDateFormat("HH:mm").format(date));
	}

	public static int compareDates(Date first, Date second) {
		return first.compareTo(second);
	}

	/**
	 * Data that was never loaded (null) counts as stale. Data exactly one interval old still counts
	 * as fresh.
	 */
	public static boolean isDataOutOfDate(Date lastUpdated, long updateInterval) {
		boolean result = true;
		if (lastUpdated != null) {
			Date now = new Date();
			if (now.getTime() - lastUpdated.getTime() <= updateInterval)
				result = false;
		}
		return result;
	}

	public static boolean isDateBetweenTimespan(long time, long start, long end) {
		return start <= time && time <= end;
	}

	public static boolean isInPast(Date date) {
		return date.getTime() < System.currentTimeMillis();
	}

	/**
	 * Whether the show's broadcast is over, on air or still to come. A show without a broadcast
	 * counts as past.
	 */
	public static BroadcastStatus getShowBroadcastStatus(CFShow show) {
		CFBroadcast broadcast = show.getBroadcast();
		long now = System.currentTimeMillis();
		if (broadcast == null || broadcast.getEndtime().getTime() < now) return BroadcastStatus.PAST;
		return broadcast.getStarttime().getTime() > now ? BroadcastStatus.IN_FUTURE : BroadcastStatus.RUNNING;
	}
}
