package com.zaldetra.ctmconvert.common.calendars;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * A converted regular calendar: its days by year and month. Its negative holds the other days of
 * the same years.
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
        private final int year;
        private final Map<Integer, Set<Integer>> daysByMonth = new TreeMap<>();

        YearDays(int year) {
            this.year = year;
        }

        /**
         * The days of a month (0 for January to 11 for December) in the order they were added,
         * or of its negative (ascending) when isNegative is set.
         */
        public List<Integer> getByMonth(int month, boolean isNegative) {
            Set<Integer> days = daysByMonth.getOrDefault(month, Set.of());
            if (!isNegative) {
                return List.copyOf(days);
            }
            return IntStream.rangeClosed(1, YearMonth.of(year, month + 1).lengthOfMonth()).filter(day -> !days.contains(day)).boxed().collect(Collectors.toList());
        }
    }

    private final String name;
    private final String dataCenter;
    private final Map<Integer, YearDays> years = new TreeMap<>();

    public CtmCalendar(String name, String dataCenter) {
        this.name = name;
        this.dataCenter = dataCenter;
    }

    public CtmCalendar addDay(LocalDate date) {
        years.computeIfAbsent(date.getYear(), YearDays::new).daysByMonth
            .computeIfAbsent(date.getMonthValue() - 1, month -> new LinkedHashSet<>()).add(date.getDayOfMonth());
        return this;
    }

    /**
     * The calendar data, or of its negative when negative is set; empty when there is nothing to
     * write (no day at all).
     */
    public Optional<CalendarData> getCalendarData(boolean negative) {
        if (years.values().stream().allMatch(days -> IntStream.range(0, 12).allMatch(month -> days.getByMonth(month, negative).isEmpty()))) {
            return Optional.empty();
        }
        CalendarData data = new CalendarData();
        data.name = name;
        data.dataCenter = dataCenter;
        data.years = years.values().stream().map(days -> {
            CalendarYear year = new CalendarYear();
            year.year = days.year;
            year.days = days;
            return year;
        }).collect(Collectors.toList());
        return Optional.of(data);
    }
}
