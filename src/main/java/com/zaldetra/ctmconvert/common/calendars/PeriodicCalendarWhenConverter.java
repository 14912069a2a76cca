package com.zaldetra.ctmconvert.common.calendars;

import com.zaldetra.ctmconvert.generated.json.models.Calendar.When;

import java.util.List;
import java.util.Properties;

/**
 * Converts the rows of a periodic calendar into its JSON When.
 */
public class PeriodicCalendarWhenConverter {

    public PeriodicCalendarWhenConverter(List<Properties> calendarData) {
    }

    public When convert() {
        throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
    }
}
