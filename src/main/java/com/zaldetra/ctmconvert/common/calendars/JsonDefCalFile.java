/*
 * Collects Control-M calendars in memory as two JSON containers, one for rule-based calendars and
 * one shared by regular and periodic calendars, and serializes both only when close is called. The
 * write, writePeriodic and writeRBC methods each add an entry keyed by calendar name to the
 * matching container, and nothing reaches either stream until close. Close must therefore come
 * after all writes. Closing the writers also closes both output streams. In SaaS mode no server is
 * set on regular or periodic calendars.
 */
package com.zaldetra.ctmconvert.common.calendars;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.SchedEntityAdapterFactory;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.scheduling.RuleBasedCalendarsAdapter;
import com.zaldetra.ctmconvert.common.draftwriter.json.writers.JacksonWriter;
import com.zaldetra.ctmconvert.generated.json.models.Calendar.Periodic.PeriodicCalendar;
import com.zaldetra.ctmconvert.generated.json.models.Calendar.Periodic.Year;
import com.zaldetra.ctmconvert.generated.json.models.Calendar.RegularCalendar;
import com.zaldetra.ctmconvert.generated.json.models.Calendar.When;
import com.zaldetra.ctmconvert.generated.json.models.CalendarContainer;
import com.zaldetra.ctmconvert.generated.json.models.scheduling.RuleBasedCalendar;
import com.zaldetra.ctmconvert.io.FileUtils;
import com.zaldetra.ctmconvert.services.settings.SettingsBooleanKeys;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * Json defcal file in control-m JSON format.
 * The output will be 2 different files for regular calendars and rule based calendars.
 */
public class JsonDefCalFile implements DefCalFile {

    /**
     * Unchecked wrapper that lets close, which declares no checked exception, report an
     * IOException raised while serializing.
     */
    private static class CalendarFileWriteException extends RuntimeException {
        public CalendarFileWriteException(Exception exception) {
            super(exception);
        }
    }

    /**
     * Receives rule-based calendar entries from writeRBC and is written to
     * ruleBasedCalendarsStream on close.
     */
    private final CalendarContainer ruleBasedCalendars;
    /**
     * Receives both regular and periodic calendar entries and is written to regularCalendarsStream
     * on close.
     */
    private final CalendarContainer regularCalendars;
    private final OutputStream ruleBasedCalendarsStream;
    private final OutputStream regularCalendarsStream;
    private final JacksonWriter jsonWriter;

    JsonDefCalFile(OutputStream ruleBasedCalendarsStream, OutputStream regularCalendarsStream) {
        this.ruleBasedCalendarsStream = ruleBasedCalendarsStream;
        this.regularCalendarsStream = regularCalendarsStream;
        this.ruleBasedCalendars = new CalendarContainer();
        this.regularCalendars = new CalendarContainer();
        this.jsonWriter = new JacksonWriter();
    }

    @Override
    public void close() {
        // Both writers are opened in one try-with-resources, so both streams are closed even if
        // serializing the first container fails, in which case the regular calendars are never
        // written.
        try (OutputStreamWriter rbcWriter = new OutputStreamWriter(ruleBasedCalendarsStream, FileUtils.getDraftCharset());
             OutputStreamWriter regularWriter = new OutputStreamWriter(regularCalendarsStream, FileUtils.getDraftCharset())) {
            jsonWriter.toJson(ruleBasedCalendars, rbcWriter);
            jsonWriter.toJson(regularCalendars, regularWriter);
        } catch (IOException e) {
            throw new CalendarFileWriteException(e);
        }
    }

    @Override
    public void write(CtmCalendar cal, boolean negative) {
        // The negative flag selects which side of the calendar is read; when that side has no
        // data, no entry is added.
        Optional<CtmCalendar.CalendarData> calendarData = cal.getCalendarData(negative);
        calendarData.ifPresent((calendar) -> regularCalendars.setAdditionalProperty(calendar.name, createRegularCalendar(calendar, negative)));
    }

    private RegularCalendar createRegularCalendar(CtmCalendar.CalendarData calendar, boolean isNegative) {
        return new RegularCalendar().withServer(getDataCenter(calendar)).withWhen(createWhen(calendar, isNegative));
    }

    /**
     * Returns null in SaaS mode so the calendar carries no server, matching writePeriodic.
     */
    private String getDataCenter(CtmCalendar.CalendarData calendar) {
        if (SettingsBooleanKeys.isSaas()) {
            return null;
        }
        return calendar.dataCenter;
    }

    private When createWhen(CtmCalendar.CalendarData calendar, boolean isNegative) {
        // Each year becomes one Year with its number formatted as a decimal string and twelve
        // month lists, indexes 0 for January through 11 for December.
        List<Year> years = calendar.years.stream().map(year ->
                new Year().withYear(String.format("%d", year.year))
                        .withJan(getMonthDaysFrom(year.days, 0, isNegative))
                        .withFeb(getMonthDaysFrom(year.days, 1, isNegative))
                        .withMar(getMonthDaysFrom(year.days, 2, isNegative))
                        .withApr(getMonthDaysFrom(year.days, 3, isNegative))
                        .withMay(getMonthDaysFrom(year.days, 4, isNegative))
                        .withJun(getMonthDaysFrom(year.days, 5, isNegative))
                        .withJul(getMonthDaysFrom(year.days, 6, isNegative))
                        .withAug(getMonthDaysFrom(year.days, 7, isNegative))
                        .withSep(getMonthDaysFrom(year.days, 8, isNegative))
                        .withOct(getMonthDaysFrom(year.days, 9, isNegative))
                        .withNov(getMonthDaysFrom(year.days, 10, isNegative))
                        .withDec(getMonthDaysFrom(year.days, 11, isNegative))).collect(Collectors.toList());
        return new When().withYears(years);
    }

    @Nullable
    private static List<String> getMonthDaysFrom(CtmCalendar.YearDays yearDays, int month, boolean isNegative) {
        // The month's days are sorted in their natural order before being turned into strings; a
        // month with no days yields null rather than an empty list.
        List<String> byMonth = yearDays.getByMonth(month, isNegative).stream().sorted().map(String::valueOf).collect(Collectors.toList());
        return byMonth.isEmpty() ? null : byMonth;
    }

    @Override
    public void writePeriodic(List<Properties> calendarData, String dataCenterName, String calName) {
        // The periodic When block is built by PeriodicCalendarWhenConverter from the raw property
        // list.
        PeriodicCalendar calendar = new PeriodicCalendar().withServer(SettingsBooleanKeys.isSaas() ? null : dataCenterName)
                .withWhen(new PeriodicCalendarWhenConverter(calendarData).convert());
        // Periodic calendars share the regular-calendar container and output stream, not the
        // rule-based one. As on regular calendars, SaaS mode sets no server.
        regularCalendars.setAdditionalProperty(calName, calendar);
    }

    @Override
    public void writeRBC(Properties rbc) {
        // The calendar is built first and then stored under the NAME property as its key.
        RuleBasedCalendar ruleBasedCalendar = createRuleBasedCalendar(rbc);
        String rbcName = rbc.getProperty("NAME");
        ruleBasedCalendars.setAdditionalProperty(rbcName, ruleBasedCalendar);
    }

    private RuleBasedCalendar createRuleBasedCalendar(Properties rbc) {
        // The adapter gets a one-element list holding only this calendar, a smart-folder entity
        // type and its DAYS_AND_OR value, and the result is tagged with the rule-based calendar
        // type.
        RuleBasedCalendarsAdapter ruleBasedCalendarsAdapter = new SchedEntityAdapterFactory().createRuleBasedCalendarsAdapter(Collections.singletonList(rbc), SchedEntity.TYPE.SMART_FOLDER, rbc.getProperty("DAYS_AND_OR"));
        return ruleBasedCalendarsAdapter.getCalendar(rbc).withType(RuleBasedCalendar.Type.CALENDAR_RULE_BASED_CALENDAR);
    }
}
