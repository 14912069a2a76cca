/*
 * Rule-based calendar adapter for SaaS drafts. It passes its arguments unchanged to
 * RuleBasedCalendarsAdapter, so it builds the same When maps.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter.scheduling;

import com.zaldetra.ctmconvert.common.SchedEntity;

import java.util.List;
import java.util.Properties;

/**
 * The rule-based calendars adapter of SaaS drafts.
 */
public class SaasRuleBasedCalendarsAdapter extends RuleBasedCalendarsAdapter {

  public SaasRuleBasedCalendarsAdapter(List<Properties> calendars, SchedEntity.TYPE type, String rbcRelationship) {
    super(calendars, type, rbcRelationship);
  }
}
