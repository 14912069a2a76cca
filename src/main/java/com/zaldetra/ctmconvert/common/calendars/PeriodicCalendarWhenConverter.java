package com.zaldetra.ctmconvert.common.calendars;

import com.zaldetra.ctmconvert.generated.json.models.Calendar.Periodic.Year;
import com.zaldetra.ctmconvert.generated.json.models.Calendar.When;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * Converts the rows of a periodic calendar into its JSON When. Each row is one day: YEAR, MONTH
 * (1 to 12), DAY and PERIOD (the period identifier, such as "A"); the day is written as the day
 * and its period ("5A"), by year and month, in day order.
 */
public class PeriodicCalendarWhenConverter {
    private static final List<BiConsumer<Year, List<String>>> MONTHS = List.of(Year::setJan, Year::setFeb, Year::setMar,
        Year::setApr, Year::setMay, Year::setJun, Year::setJul, Year::setAug, Year::setSep, Year::setOct, Year::setNov, Year::setDec);
    private final List<Properties> calendarData;

    public PeriodicCalendarWhenConverter(List<Properties> calendarData) {
        this.calendarData = calendarData;
    }

    public When convert() {
        Map<Integer, Map<Integer, List<Properties>>> rows = calendarData.stream().collect(Collectors.groupingBy(row -> number(row, "YEAR"), TreeMap::new,
            Collectors.groupingBy(row -> number(row, "MONTH"))));
        List<Year> years = new ArrayList<>();
        rows.forEach((year, months) -> {
            Year json = new Year().withYear(String.valueOf(year));
            months.forEach((month, days) -> MONTHS.get(month - 1).accept(json, days.stream().sorted(Comparator.comparing(row -> number(row, "DAY")))
                .map(row -> number(row, "DAY") + row.getProperty("PERIOD", "")).collect(Collectors.toList())));
            years.add(json);
        });
        return new When().withYears(years);
    }

    private static int number(Properties row, String key) {
        return Integer.parseInt(row.getProperty(key).trim());
    }
}
