package com.cydetra.commons.lang;

import com.cydetra.commons.Validate;
import com.cydetra.commons.exception.ValidationException;
import com.cydetra.commons.unit.Duration;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utils for Date operations. It internally extends the apache commons {@link org.apache.commons.lang3.time.DateUtils} which
 * provide most of the date based methods.
 * Only provide non existing or utils specific methods.
 *
 */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils
{
    private static final Logger log = LoggerFactory.getLogger(DateUtils.class);

    private static final String DATE_NOT_FOUND = "Date not found";

    private static final String PATTERN_NOT_FOUND = "Pattern not found";

    /**
     * This is a utility class, can't be instantiated,
     */
    private DateUtils() {}

    /**
     * Function return difference between two date as {@code Duration}.
     *
     * @param startDate start date {@code Date}.
     * @param endDate end date {@code Date}.
     * @return difference as {@code Duration}, or <code>null</code> if any date is <code>null</code>.
     */
    public static Duration getDiffrence(final Date startDate, final Date endDate) {
        if ((startDate == null) || (endDate == null)) {
            return null;
        }
        // The result is negative when endDate is before startDate, e.g. start 1000 ms and end 400
        // ms give -600 ms.
        return Duration.milliseconds(endDate.getTime() - startDate.getTime());
    }

    /**
     * Convert current time to GMT time, this will handle GMT time zone day light saving on off.
     *
     * @param cvtTime time which need to convert to GMT.
     * @return cvtTime to GMT time.
     */
    public static Date cvtToGmt(final Date cvtTime) {

        TimeZone tz = TimeZone.getDefault();
        // The raw offset is removed first, then the DST check runs on the shifted instant. E.g. in
        // a zone at UTC+1 with 1 hour DST, local 12:00 becomes 11:00, then 10:00 if DST applies.
        Date ret = new Date( cvtTime.getTime() - tz.getRawOffset() );

        // if we are now in DST, back off by the delta.  Note that we are checking the GMT date, this is the KEY.
        if ( tz.inDaylightTime( ret )) {
            Date dstDate = new Date( ret.getTime() - tz.getDSTSavings() );
            // check to make sure we have not crossed back into standard time
            // this happens when we are on the cusp of DST ( 00:00 to 01:00 )
            if ( tz.inDaylightTime( dstDate )) {
                ret = dstDate;
            }
        }
        return ret;
    }

    /**
     * Function will parse the date using provide pattern as per {@link FastDateFormat}.
     *
     * @param pattern date format pattern, can't be null or empty.
     * @param date date string, can't be null or empty.
     * @return parse date object.
     */
    public static Date parse(final String pattern, final String date) {
        try {
            // The checks sit inside the try, but only ParseException is converted; a failed check
            // propagates as thrown by Validate.
            Validate.checkNotEmpty(pattern, PATTERN_NOT_FOUND);
            Validate.checkNotEmpty(date, DATE_NOT_FOUND);
            return FastDateFormat.getInstance(pattern).parse(date);
        } catch (ParseException e) {
            // convert as unchecked exception
            throw new ValidationException("Invalid date "+date+" or pattern "+pattern, e);
        }
    }

    /**
     * Function will try to parse date and silently ignore the excetpion if it failed.
     *
     * @param pattern date format pattern.
     * @param date date string.
     * @return parsed date or <code>null</code> is exception occured.
     */
    public static Date parseQuietly(final String pattern, final String date) {
        try {
            // A null or empty pattern or date returns null without parsing. Any exception from
            // parse also yields null and is logged only at debug level.
            if(StringUtils.isNoneEmpty(pattern, date)) {
                return parse(pattern, date);
            }
        } catch(Exception e) {
            log.debug("could not parse date {} using pattern {} due to {}",
                    date, pattern, e.getMessage());
        }
        return null;
    }

    /**
     * Function format the date using pass pattern, using {@link FastDateFormat}.
     * @see #format(String, Long)
     *
     * @param pattern date format pattern, can't be null or empty.
     * @param date date need to be formatted, can't be null.
     * @return formatted date string.
     */
    public static String format(final String pattern, final Date date) {
        Validate.checkNotEmpty(pattern, PATTERN_NOT_FOUND);
        Validate.checkNotNull(date, DATE_NOT_FOUND);
        return FastDateFormat.getInstance(pattern).format(date);
    }

    /**
     * Function format the timestamp using pass pattern, using {@link FastDateFormat}.
     * @see #format(String, Date)
     *
     * @param pattern date format pattern, can't be null or empty.
     * @param timestamp of a time need to be formatted, can't be null,
     * @return formatted date string.
     */
    public static String format(final String pattern, final Long timestamp) {
        Validate.checkNotEmpty(pattern, PATTERN_NOT_FOUND);
        Validate.checkNotNull(timestamp, "Timestamp not found");
        return FastDateFormat.getInstance(pattern).format(timestamp);
    }

    public static Date currentTime() {
        return new Date();
    }

    public static Date currentDate() {
        // Truncates to midnight in the JVM default time zone.
        return truncate( currentTime(), Calendar.DATE);
    }

    public static Date yesterday() {
        // Yesterday and tomorrow are midnight-based, not the current time of day shifted by one
        // day.
        return addDays(currentDate(), NumberUtils.INTEGER_MINUS_ONE);
    }

    public static Date tomorrow() {
        return addDays(currentDate(), NumberUtils.INTEGER_ONE);
    }

    /**
     * The second argument is a Calendar field constant, e.g. Calendar.MONTH, which is zero-based.
     * The Calendar uses the default time zone and locale, so week numbers depend on the locale.
     */
    public static Integer get(final Date date, final int duration) {
        if (date == null) return null;
        Calendar calendar = toCalendar(date);
        return calendar.get(duration);
    }

    public static Integer getWeekNumber(final Date date) {
    	return get(date, Calendar.WEEK_OF_YEAR);
    }

    public static Integer getDayOfWeek(final Date date) {
    	return get(date, Calendar.DAY_OF_WEEK);
    }

	/**
	 * The date argument is epoch milliseconds.
	 */
	public static Date addDays(final long date, final int amount) {
		return addDays(new Date(date), amount);
	}
}
