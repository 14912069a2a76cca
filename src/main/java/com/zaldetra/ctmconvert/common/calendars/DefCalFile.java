package com.zaldetra.ctmconvert.common.calendars;

import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * Output file of the converted calendars.
 */
public interface DefCalFile {

    /** A JSON calendar file: rule-based calendars to the first stream, the others to the second, on close. */
    static DefCalFile json(OutputStream ruleBasedCalendarsStream, OutputStream regularCalendarsStream) {
        return new JsonDefCalFile(ruleBasedCalendarsStream, regularCalendarsStream);
    }

    void write(CtmCalendar cal, boolean negative);

    void writePeriodic(List<Properties> calendarData, String dataCenterName, String calName);

    void writeRBC(Properties rbc);

    void close();
}
