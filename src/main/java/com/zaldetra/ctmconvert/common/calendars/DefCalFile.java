package com.zaldetra.ctmconvert.common.calendars;

import java.util.List;
import java.util.Properties;

/**
 * Output file of the converted calendars.
 */
public interface DefCalFile {

    void write(CtmCalendar cal, boolean negative);

    void writePeriodic(List<Properties> calendarData, String dataCenterName, String calName);

    void writeRBC(Properties rbc);

    void close();
}
