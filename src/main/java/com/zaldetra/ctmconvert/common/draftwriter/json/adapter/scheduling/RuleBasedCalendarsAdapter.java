package com.zaldetra.ctmconvert.common.draftwriter.json.adapter.scheduling;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.scheduling.RuleBasedCalendar;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Converts rule-based calendars. A calendar's rules become its When: WEEKDAYS and DAYS (comma
 * separated) as WeekDays and MonthDays, the months flagged "1" (JAN to DEC) as Months, and the
 * relation between the day rules (AND or OR) as DaysRelation.
 */
public class RuleBasedCalendarsAdapter {
  private static final List<String> MONTHS = List.of("JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC");
  private final String rbcRelationship;

  public RuleBasedCalendarsAdapter(List<Properties> calendars, SchedEntity.TYPE type, String rbcRelationship) {
    this.rbcRelationship = rbcRelationship;
  }

  public RuleBasedCalendar getCalendar(Properties calendar) {
    Map<String, Object> when = new LinkedHashMap<>();
    putList(when, "WeekDays", calendar.getProperty("WEEKDAYS"));
    putList(when, "MonthDays", calendar.getProperty("DAYS"));
    putList(when, "Months", MONTHS.stream().filter(month -> "1".equals(calendar.getProperty(month))).collect(Collectors.joining(",")));
    if (rbcRelationship != null && !rbcRelationship.isBlank()) {
      when.put("DaysRelation", rbcRelationship.trim().toUpperCase());
    }
    RuleBasedCalendar ruleBasedCalendar = new RuleBasedCalendar();
    ruleBasedCalendar.setAdditionalProperty("When", when);
    return ruleBasedCalendar;
  }

  private static void putList(Map<String, Object> when, String key, String commaSeparated) {
    if (commaSeparated != null && !commaSeparated.isBlank()) {
      when.put(key, Arrays.stream(commaSeparated.split(",")).map(String::trim).collect(Collectors.toList()));
    }
  }
}
