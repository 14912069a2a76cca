package com.zaldetra.ctmconvert.common.draftwriter.json.adapter.scheduling;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.scheduling.RuleBasedCalendar;

import java.util.List;
import java.util.Properties;

/**
 * Converts rule-based calendars.
 */
public class RuleBasedCalendarsAdapter {

  public RuleBasedCalendarsAdapter(List<Properties> calendars, SchedEntity.TYPE type, String rbcRelationship) {
  }

  public RuleBasedCalendar getCalendar(Properties calendar) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
