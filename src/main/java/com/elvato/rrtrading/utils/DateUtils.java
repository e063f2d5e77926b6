/*
 * Converts dates between the text formats used by the SQL store, JSON feeds and on-screen labels,
 * and compares dates with the current time. The pattern strings are turned into formatters on each
 * call, configured with a caller's locale and time zone. The static SimpleDateFormat instances are
 * shared, and the time-zone getters change those shared instances in place. after, before and
 * getTimeLineDate each compare "now" in a chosen zone (UTC or a given one) against a parsed date
 * read in the device's default zone.
 */
package com.elvato.rrtrading.utils;

import android.content.Context;

import com.elvato.rrtrading.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Public pattern strings that callers build their own SimpleDateFormat from, so each caller
     * gets an unshared instance with its own locale.
     */
    public static final String NEWS_TO_DATE = "dd MMM yyyy";
    public static final String NETWORKING_INVITE = "dd MMM yyyy - HH:mm";
    public static final String PROGRAMS_TO_DATE_FULL_MONTH = "dd MMMM yyyy";
    public static final String TOURIST_PROGRAMS = "EEEE dd MMMM yyyy";

    private static final String NETWORKING = "dd MMM yyyy - HH:mm";
    private static final String NETWORKING_CHAT = "dd MMM yyyy | HH:mm";
    private static final String EVENTS = "dd MMM yyyy";
    private static final String EVENTS_MONTH_AND_YEAR = "MMMM yyyy";
    private static final String EVENTS_CALENDAR = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String EVENTS_MONTH = "MMMM";

    /**
     * Shared formatter instances are fixed to Locale.US so month names and digits parse the same
     * way whatever the device language.
     */
    public static final SimpleDateFormat JSON = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss zz", Locale.US);

    public static final SimpleDateFormat NEWS = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    public static final SimpleDateFormat NEWS_FROM = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    public static final SimpleDateFormat PROGRAMS = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    public static final SimpleDateFormat PROGRAMS_TO_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    public static final SimpleDateFormat PROGRAMS_TO_TIME = new SimpleDateFormat("HH:mm", Locale.US);
    public static final SimpleDateFormat NETWORKING_REGISTER = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    public static final SimpleDateFormat NETWORKING_INVITE_SEND = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    public static final SimpleDateFormat TWITTER = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

    /**
     * Kept private so every use goes through the synchronized helpers below, because
     * SimpleDateFormat keeps mutable parse state.
     */
    private static final SimpleDateFormat FORMAT_SQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.US);
    private static final SimpleDateFormat FORMAT_SQL_FOR_TOURIST = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat CONTENT_PAGES = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    private static final SimpleDateFormat CONTENT_PAGES_TO_TIME = new SimpleDateFormat("HH:mm", Locale.US);

    private static final SimpleDateFormat UTC_JSON = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

    public static final SimpleDateFormat BUCKET_DISPLAY = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    public static final SimpleDateFormat BUCKET_SEND = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);

    /**
     * Locks on the formatter itself, so parse and format calls from different threads run one at a
     * time.
     */
    public static Date parseSqlDate(String dateString) throws ParseException {
        synchronized (FORMAT_SQL) {
            return FORMAT_SQL.parse(dateString);
        }
    }


    public static String formatSqlDate(Date date) {
        synchronized (FORMAT_SQL) {
            return FORMAT_SQL.format(date);
        }
    }

    public static Date parseSqlDateForTourist(String dateString) throws ParseException {
        synchronized (FORMAT_SQL_FOR_TOURIST) {
            return FORMAT_SQL_FOR_TOURIST.parse(dateString);
        }
    }

    /**
     * Sets the zone on the instance passed in and returns that same instance, so every other
     * holder of a shared constant sees UTC afterwards too.
     */
    public static SimpleDateFormat getSimpleDateFormatUTC(SimpleDateFormat simpleDateFormat) {
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat;
    }

    public static SimpleDateFormat getContentPagesUTC() {
        return getSimpleDateFormatUTC(CONTENT_PAGES);
    }

    /**
     * An unrecognised zone ID makes TimeZone.getTimeZone fall back to GMT rather than fail. The
     * argument is changed in place, so the zone set by the latest call applies to all users of a
     * shared formatter.
     */
    public static SimpleDateFormat getSimpleDateFormatWithTimeZone(SimpleDateFormat simpleDateFormat, String timeZone) {
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        return simpleDateFormat;
    }

    /**
     * Builds a new formatter on each call, so the locale and zone given here affect only this
     * caller; the locale string is used as a language code.
     */
    public static SimpleDateFormat getNetworkingWithTimeZone(String timeZone, String locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(NETWORKING, new Locale(locale));
        return getSimpleDateFormatWithTimeZone(simpleDateFormat, timeZone);
    }

    public static SimpleDateFormat getNetworkingChatWithTimeZone(String timeZone, String locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(NETWORKING_CHAT, new Locale(locale));
        return getSimpleDateFormatWithTimeZone(simpleDateFormat, timeZone);
    }

    /**
     * Unlike the locale-taking getters, this one reconfigures the shared CONTENT_PAGES_TO_TIME
     * instance rather than creating one.
     */
    public static SimpleDateFormat getContentPagesToTimeWithTimeZone(String timeZone) {
        return getSimpleDateFormatWithTimeZone(CONTENT_PAGES_TO_TIME, timeZone);
    }

    public static SimpleDateFormat getEventsWithTimeZone(String timeZone, String locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EVENTS, new Locale(locale));
        return getSimpleDateFormatWithTimeZone(simpleDateFormat, timeZone);
    }

    public static SimpleDateFormat getEventsMonthWithTimeZone(String timeZone, String locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EVENTS_MONTH, new Locale(locale));
        return getSimpleDateFormatWithTimeZone(simpleDateFormat, timeZone);
    }

    public static SimpleDateFormat getEventsMonthYearWithTimeZone(String timeZone, String locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EVENTS_MONTH_AND_YEAR, new Locale(locale));
        return getSimpleDateFormatWithTimeZone(simpleDateFormat, timeZone);
    }

    public static SimpleDateFormat getEventsCalendar(String timeZone, String locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EVENTS_CALENDAR, new Locale(locale));
        return getSimpleDateFormatWithTimeZone(simpleDateFormat, timeZone);
    }

    public static SimpleDateFormat getUTCFormJSON(){
        return getSimpleDateFormatUTC(UTC_JSON);
    }

    public static SimpleDateFormat getBucketWithTimeZone(String timeZone) {
        return getSimpleDateFormatWithTimeZone(BUCKET_DISPLAY, timeZone);
    }
    public static SimpleDateFormat getBucketSendWithTimeZone(String timeZone) {
        return getSimpleDateFormatWithTimeZone(BUCKET_SEND, timeZone);
    }

    /**
     * Gives the current device-local time to minute precision, for example "2024-03-05 14:07".
     */
    public static String getNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date());
    }

    /**
     * Parsing the minute-precision text from getNow drops seconds and milliseconds, so
     * 14:07:42.300 comes back as 14:07:00.000.
     */
    public static Date getNowDate() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.parse(getNow());
    }


    /**
     * Returns true when "now", read as wall-clock fields in UTC or tz, is at or past the date's
     * fields read in the device zone. Fields are compared in order from year to minute, and equal
     * minutes count as true.
     */
    public static boolean after(String tz, Date date, boolean isUTC) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(isUTC ? "UTC" : tz));
        Calendar currentTime = Calendar.getInstance(TimeZone.getDefault());
        currentTime.setTime(date);
        // Each level only goes deeper when the larger field is equal. For example, with now at
        // 2024-05-10 09:30 and the date at 2024-05-10 09:45, year, month, day and hour match and
        // 30 < 45 gives false.
        if (calendar.get(Calendar.YEAR) < currentTime.get(Calendar.YEAR)) {
            return false;
        } else if (calendar.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) {
            if (calendar.get(Calendar.MONTH) < currentTime.get(Calendar.MONTH)) {
                return false;
            } else if (calendar.get(Calendar.MONTH) == currentTime.get(Calendar.MONTH)) {
                if (calendar.get(Calendar.DAY_OF_MONTH) < currentTime.get(Calendar.DAY_OF_MONTH)){
                    return false;
                }else if (calendar.get(Calendar.DAY_OF_MONTH) == currentTime.get(Calendar.DAY_OF_MONTH)){
                    if (calendar.get(Calendar.HOUR_OF_DAY) < currentTime.get(Calendar.HOUR_OF_DAY)) {
                        return false;
                    }else if (calendar.get(Calendar.HOUR_OF_DAY) == currentTime.get(Calendar.HOUR_OF_DAY)){
                        if (calendar.get(Calendar.MINUTE) < currentTime.get(Calendar.MINUTE)){
                            return false;
                        }
                    }
                }
            }
        }
        // Reached when no field of now is smaller, including the case where all five fields are
        // equal.
        return true;
    }

    /**
     * Mirror of after: true when now's fields are at or before the date's, so both methods return
     * true for the same minute.
     */
    public static boolean before(String tz, Date date, boolean isUTC) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(isUTC ? "UTC" : tz));
        Calendar currentTime = Calendar.getInstance(TimeZone.getDefault());
        currentTime.setTime(date);
        if (calendar.get(Calendar.YEAR) > currentTime.get(Calendar.YEAR)) {
            return false;
        } else if (calendar.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) {
            if (calendar.get(Calendar.MONTH) > currentTime.get(Calendar.MONTH)) {
                return false;
            } else if (calendar.get(Calendar.MONTH) == currentTime.get(Calendar.MONTH)) {
                if (calendar.get(Calendar.DAY_OF_MONTH) > currentTime.get(Calendar.DAY_OF_MONTH)){
                    return false;
                }else if (calendar.get(Calendar.DAY_OF_MONTH) == currentTime.get(Calendar.DAY_OF_MONTH)){
                    if (calendar.get(Calendar.HOUR_OF_DAY) > currentTime.get(Calendar.HOUR_OF_DAY)) {
                        return false;
                    }else if (calendar.get(Calendar.HOUR_OF_DAY) == currentTime.get(Calendar.HOUR_OF_DAY)){
                        if (calendar.get(Calendar.MINUTE) > currentTime.get(Calendar.MINUTE)){
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }
    /**
     * Parses an SQL-format date string and labels it as minutes, hours or days ago. From a week
     * back it falls back to an absolute date label.
     */
    public static String getTimeLineDate(Context context, String tz, String dateString, boolean isUTC, String language) {
        try {
            final Date dateT = parseSqlDate(dateString);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(isUTC ? "UTC" : tz));
            Calendar currentTime = Calendar.getInstance(TimeZone.getDefault());
            currentTime.setTime(dateT);
            // getTimeInMillis is zone-independent, so diff is the real elapsed time; the calendar
            // zones matter only to after and before.
            long diff = calendar.getTimeInMillis() - currentTime.getTimeInMillis();
            // The thresholds are one hour, one day and seven days in milliseconds. For example, a
            // diff of 5,400,000 (90 minutes) passes the first test, fails it, and gives 5,400,000
            // / 3,600,000 = 1 hour ago.
            if (diff < 3600000) {
                long minutes = diff / 60000;
                return context.getResources().getString(R.string.timeline_minutes_ago, minutes);
            } else if (diff < 86400000) {
                long hours = diff / 3600000;
                return context.getResources().getString(R.string.timeline_hours_ago, hours);
            } else if (diff < 604800000) {
                long days = diff / 86400000;
                return context.getResources().getString(R.string.timeline_days_ago, days);
            } else {
                // Older dates use the networking pattern in the caller's zone and language,
                // lower-cased with every period removed, for example turning an abbreviated month
                // such as "Mar." into "mar".
                return getNetworkingWithTimeZone(tz, language).format(dateT).toLowerCase().replaceAll("\\.", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
