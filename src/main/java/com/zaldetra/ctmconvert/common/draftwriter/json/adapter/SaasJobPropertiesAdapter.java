/*
 * Job properties adapter for SaaS drafts. It builds what JobPropertiesAdapter builds: the common
 * attributes plus a "Variables" list when that list is not empty.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

import java.util.Set;
import java.util.function.Supplier;

/**
 * The job properties adapter of SaaS drafts.
 */
public class SaasJobPropertiesAdapter extends JobPropertiesAdapter {

  public SaasJobPropertiesAdapter(SchedEntity schedEntity, SchedEntity parent, VariablesAdapter variablesAdapter, Supplier<Set<String>> getUsedVariablesFunc) {
    super(schedEntity, parent, variablesAdapter);
  }
}
