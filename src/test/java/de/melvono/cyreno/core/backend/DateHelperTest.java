/*
 * Checks DateHelper against the real clock: ago and at20h15 build dates relative to now. Expected
 * texts come from the core string resources through the application context, so the tests do not
 * depend on the exact wording. CFApplication is configured as the application so those resources
 * and the context are available.
 */
package de.melvono.cyreno.core.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.melvono.cyreno.core.CFApplication;
import de.melvono.cyreno.core.R;
import de.melvono.cyreno.core.data.CFBroadcast;
import de.melvono.cyreno.core.data.CFShow;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CFApplication.class)
public class DateHelperTest {

	/**
	 * A long, so products such as 15 * 24 * 60 * MINUTE are computed in long.
	 */
	private static final long MINUTE = 60 * 1000L;

	private final Context context = RuntimeEnvironment.getApplication();

	private static Date ago(long millis) {
		// A negative amount gives a date in the future. The tests use this for future starts and
		// ends.
		return new Date(System.currentTimeMillis() - millis);
	}

	private static Date at20h15(int dayOffset) {
		// Keeps today's seconds and milliseconds. Only the day, hour and minute are set.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, dayOffset);
		c.set(Calendar.HOUR_OF_DAY, 20);
		c.set(Calendar.MINUTE, 15);
		return c.getTime();
	}

	@Test
	public void backendAndTwitterFormatsParseTheirDates() throws Exception {
		Date date = DateHelper.getCyrenoDateFormat().parse("2014-03-01 20:15:00");
		// Parsing and then formatting gives back the same backend string.
		assertEquals("2014-03-01 20:15:00", DateHelper.getCyrenoDateFormat().format(date));
		assertEquals(date.getTime(), DateHelper.getDateInMilliseconds("2014-03-01 20:15:00"));
		// A string in another format gives 0 instead of an exception.
		assertEquals(0, DateHelper.getDateInMilliseconds("01.03.2014"));
		// The expected epoch value is fixed, so the "+0000" offset in the text, not the default
		// time zone, must decide the result.
		assertEquals(1393704900000L, DateHelper.getTwitterDateFormat().parse("Sat Mar 01 20:15:00 +0000 2014").getTime());
	}

	@Test
	public void commentAgeIsTheLargestWholeUnitFromTheDateStrings() {
		// Anything under a minute is "just now".
		assertEquals(context.getString(R.string.date_just_now), DateHelper.calculateCommentTypeDates(ago(30 * 1000)));
		assertEquals(context.getString(R.string.date_made_one_minute_ago), DateHelper.calculateCommentTypeDates(ago(MINUTE)));
		// 5 minutes 30 seconds counts as 5 minutes, because only whole units count.
		assertEquals(context.getString(R.string.date_made_x_minutes_ago, 5), DateHelper.calculateCommentTypeDates(ago(5 * MINUTE + 30 * 1000)));
		assertEquals(context.getString(R.string.date_made_one_hour_ago), DateHelper.calculateCommentTypeDates(ago(61 * MINUTE)));
		assertEquals(context.getString(R.string.date_made_x_days_ago, 3), DateHelper.calculateCommentTypeDates(ago(3 * 24 * 60 * MINUTE)));
		// 15 days is shown as 2 whole weeks, not as days.
		assertEquals(context.getString(R.string.date_made_x_weeks_ago, 2), DateHelper.calculateCommentTypeDates(ago(15 * 24 * 60 * MINUTE)));
		// A date five minutes in the future also counts as "just now".
		assertEquals(context.getString(R.string.date_just_now), DateHelper.calculateCommentTypeDates(ago(-5 * MINUTE)));
	}

	@Test
	public void startDateNamesNearDaysAndDatesFartherOnes() {
		// Today and the day after tomorrow are named instead of dated.
		assertEquals(context.getString(R.string.broadcast_time_info, context.getString(R.string.date_today), "20:15"),
				DateHelper.getFormatedStartDate(at20h15(0), context));
		assertEquals(context.getString(R.string.broadcast_time_info, context.getString(R.string.date_day_after_tomorrow), "20:15"),
				DateHelper.getFormatedStartDate(at20h15(2), context));
		assertEquals(context.getString(R.string.broadcast_time_info, context.getString(R.string.date_yesterday), "20:15"),
				DateHelper.dateHelperUserProfileShowTimestamp(context, at20h15(-1)));
		Date far = at20h15(-10);
		// Ten days back is too far for a name, so the date is shown as dd.MM.yyyy.
		assertEquals(context.getString(R.string.broadcast_time_info, new java.text.SimpleDateFormat("dd.MM.yyyy").format(far), "20:15"),
				DateHelper.dateHelperUserProfileShowTimestamp(context, far));
	}

	@Test
	public void broadcastStatusFollowsStartAndEnd() {
		CFShow show = new CFShow();
		CFBroadcast broadcast = new CFBroadcast();
		show.setBroadcast(broadcast);
		broadcast.setStarttime(ago(10 * MINUTE));
		broadcast.setEndtime(ago(-10 * MINUTE));
		// The start is past and the end is in the future, so the broadcast is running.
		assertEquals(DateHelper.BroadcastStatus.RUNNING, DateHelper.getShowBroadcastStatus(show));
		broadcast.setStarttime(ago(-5 * MINUTE));
		// A future start gives IN_FUTURE, even though the end is still ten minutes away.
		assertEquals(DateHelper.BroadcastStatus.IN_FUTURE, DateHelper.getShowBroadcastStatus(show));
		broadcast.setStarttime(ago(20 * MINUTE));
		broadcast.setEndtime(ago(MINUTE));
		assertEquals(DateHelper.BroadcastStatus.PAST, DateHelper.getShowBroadcastStatus(show));
		show.setBroadcast(null);
		// A show without a broadcast counts as past.
		assertEquals(DateHelper.BroadcastStatus.PAST, DateHelper.getShowBroadcastStatus(show));
	}

	@Test
	public void staleAfterTheIntervalOrWhenNeverLoaded() {
		// A null load date counts as never loaded and is always out of date.
		assertTrue(DateHelper.isDataOutOfDate(null, MINUTE));
		// Data 59 seconds old is still fresh when the interval is one minute.
		assertFalse(DateHelper.isDataOutOfDate(ago(MINUTE - 1000), MINUTE));
		assertTrue(DateHelper.isDataOutOfDate(ago(MINUTE + 1000), MINUTE));
		assertTrue(DateHelper.isDateBetweenTimespan(10, 10, 20));
		// Both bounds of the span are inclusive: 10 and 20 are inside, 21 is not.
		assertTrue(DateHelper.isDateBetweenTimespan(20, 10, 20));
		assertFalse(DateHelper.isDateBetweenTimespan(21, 10, 20));
		assertTrue(DateHelper.isInPast(ago(1000)));
		// A date one minute ahead is not in the past.
		assertFalse(DateHelper.isInPast(ago(-MINUTE)));
	}
}
