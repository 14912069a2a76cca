package com.zaldetra.ctmconvert.common.calendars;

import java.util.List;
import java.util.Optional;

/**
 * A converted regular calendar.
 */
public class CtmCalendar {

    public static class CalendarData {
        public String name;
        public String dataCenter;
        public List<CalendarYear> years;
    }

    public static class CalendarYear {
        public int year;
        public YearDays days;
    }

    /**
     * The days of one calendar year.
     */
    public static class YearDays {

        /**
         * The days of a month (0 for January to 11 for December), or of its negative when
         * isNegative is set.
         */
        public List<Integer> getByMonth(int month, boolean isNegative) {
            throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
        }
    }

    /**
     * The calendar data, or of its negative when negative is set; empty when there is nothing to
     * write.
     */
    public Optional<CalendarData> getCalendarData(boolean negative) {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }
}
