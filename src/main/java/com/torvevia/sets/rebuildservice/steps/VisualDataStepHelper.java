package com.torvevia.sets.rebuildservice.steps;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.DateConditionGrainType;
import com.torvevia.mds.sets.businessset.DateConditionType;
import com.torvevia.mds.sets.calendars.Period;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Static date helpers. rollDate and rollFloatingCalendar change the Calendar passed in and return
 * it.
 */
public class VisualDataStepHelper {
		/**
	 * 
	 * @param dateConditionType
	 *            the type of roll
	 * @param cal
	 *            the current date
	 * @return the date after roll
	 */
	public static Calendar rollDate(BusinessSegmentation businessSegmentation, DateConditionType dateConditionType,
		BusinessSet set,
			Calendar cal) {
	
	switch (dateConditionType) {
	case START_OF_WEEK:
		// Move to first date of this week
		// Adding -(calendarValue-1) will ensure that it makes today as start
		// of date if startOfWeek == 1
		int day = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), whatever the locale. Wednesday (4)
		// moves back 3 days to Sunday.
		cal.add(Calendar.DAY_OF_MONTH, -(day - 1));
		break;
	case END_OF_WEEK:
		// Wednesday (4) moves forward 7 - 4 = 3 days to Saturday.
		day = cal.get(Calendar.DAY_OF_WEEK);
		// Move to end of date of current week
		// Adding 7 - calValue will ensure that it makes today as end
		// of date if endOfWeek == 7
		cal.add(Calendar.DAY_OF_MONTH, 7 - day);
		break;
	case START_OF_MONTH:
		// Example: the 17th moves back 16 days to the 1st.
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Move to first date of this month
		// Adding -(day-1) will ensure that it makes today as start
		// of date if startOfMonth == 1
		cal.add(Calendar.DAY_OF_MONTH, -(day - 1));
		break;
	case END_OF_MONTH:
		// Move to last date of current month
		day = cal.get(Calendar.DAY_OF_MONTH);
		// We move today to 1st of next month and then reduce 1 day to get
		// last day of this month
		cal.add(Calendar.DAY_OF_MONTH, -(day - 1));
		// Going to the 1st before adding a month avoids clamping. Jan 31 + 1 month would give Feb
		// 28/29. Instead Jan 1 becomes Feb 1, and minus one day gives Jan 31.
		cal.add(Calendar.MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		break;
	case START_OF_CAL_PERIOD:
		// With no set there is no calendar to look up, so the date is returned unchanged.
		if (set != null) {
			cal = getCalendarPeriodDate(businessSegmentation,cal, set, true);
		}
		break;
	case END_OF_CAL_PERIOD:
		if (set != null) {
			cal = getCalendarPeriodDate(businessSegmentation, cal, set, false);
		}
	default:
		break;
	}
	return cal;
}

	/**
	 * Roll floating calendar.
	 * 
	 * @param cal
	 *            the cal
	 * @param dateConditionGrainType
	 *            the date condition grain type
	 * @param noOfPeriod
	 *            the no of period
	 * @param isAfter
	 *            the is after
	 * @return the calendar
	 */
	public static Calendar rollFloatingCalendar(Calendar cal,
			DateConditionGrainType dateConditionGrainType, int noOfPeriod,
			boolean isAfter) {

		switch (dateConditionGrainType) {
		case DAYS:
			// Move to day (+ or -)
			cal.add(Calendar.DAY_OF_MONTH, isAfter ? noOfPeriod : -noOfPeriod);
			break;
		// A week counts as 7 days. noOfPeriod 2 with isAfter false moves back 14 days. Grains not
		// listed leave the date unchanged.
		case WEEKS:
			// Move to weeks (+ or -)
			cal.add(Calendar.DAY_OF_MONTH, isAfter ? noOfPeriod * 7
					: -(noOfPeriod * 7));
			break;
		case MONTHS:
			// Move to months (+ or -)
			cal.add(Calendar.MONTH, isAfter ? noOfPeriod : -noOfPeriod);
			break;
		default:
			break;
		}

		return cal;
	}


	/**
	 * Replaces the time of cal with the start or end date of the chosen period of the set's
	 * calendar.
	 */
	public static Calendar getCalendarPeriodDate(
			BusinessSegmentation businessSegmentation,Calendar cal, BusinessSet set,
			boolean isStartDate) {
		Period period = null;
		com.torvevia.mds.sets.calendars.Calendar setCalendar = businessSegmentation
				.getCalendarFromIdentifier(set.getCalendarIdentifier());
		// Autofill sets use the stored refresh position. Other sets use the period that contains
		// cal's date.
		if (set.isIsAutoFill()) {
			period = getAutofillPeriod(businessSegmentation, setCalendar, set);
		} else {
			period = setCalendar.getCurrentPeriod(cal.getTime());
		}

		if (isStartDate) {
			cal.setTime(period.getStartDate());
		} else {
			cal.setTime(period.getEndDate());
		}

		return cal;
	}
	
	/**
	 * Returns null when the set is not autofill.
	 */
	public static Period getAutofillPeriod(BusinessSegmentation businessSegmentation,
			com.torvevia.mds.sets.calendars.Calendar setCalendar, BusinessSet set) {

		Period period = null;
		if (set.isIsAutoFill()) {
			// lastRefreshPeriod is used as an index and clamped to the last period. With 4
			// periods, a value of 4 gives index 3, and a value of 2 gives index 2.
			if (set.getLastRefreshPeriod() == setCalendar.getPeriods().size())
				period = setCalendar.getPeriods().get(
						set.getLastRefreshPeriod() - 1);
			else
				period = setCalendar.getPeriods().get(
						set.getLastRefreshPeriod());
		}

		return period;
	}

	/**
	 * Get a DateFormat object(yyyy-MM-dd) which uses "UTC" time zone by
	 * default.
	 * 
	 * @return
	 */
	public static DateFormat getDateFormat() {
		// A new instance each call, since SimpleDateFormat is not thread-safe.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat;
	}
	
	/**
	 * Keeps the wall-clock fields read in the JVM default zone and reads them as UTC. At UTC+2,
	 * 10:00 local gives the epoch time of 10:00 UTC.
	 */
	public static long convertUItoUTC(long timeUI)
    {
        Calendar calendarUI = new GregorianCalendar();
        
        // Remove milliseconds
        calendarUI.setTimeInMillis(timeUI);
        // Milliseconds are dropped, so results are whole seconds.
        calendarUI.set(Calendar.MILLISECOND, 0);
        
        // Create UTC calendar with 
        // year, month, day of month, hour, minute, and second copied from the UI representation
        int year = calendarUI.get(Calendar.YEAR);
        int month = calendarUI.get(Calendar.MONTH);
        int day = calendarUI.get(Calendar.DAY_OF_MONTH);
        int hr = calendarUI.get(Calendar.HOUR_OF_DAY);
        int min = calendarUI.get(Calendar.MINUTE);
        int sec = calendarUI.get(Calendar.SECOND);
        
        Calendar calendarUTC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendarUTC.set(Calendar.YEAR, year);
        calendarUTC.set(Calendar.MONTH, month);
        calendarUTC.set(Calendar.DAY_OF_MONTH, day);
        calendarUTC.set(Calendar.HOUR_OF_DAY, hr);
        calendarUTC.set(Calendar.MINUTE, min);
        calendarUTC.set(Calendar.SECOND, sec);
        calendarUTC.set(Calendar.MILLISECOND, 0);
        
        return calendarUTC.getTimeInMillis();
    }
	
}
