/*
 * Base for job adapters. Each subclass builds its job model, and that model is used as the
 * entity's JSON object.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJob;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

import java.util.Set;
import java.util.stream.Collectors;

public abstract class BaseJobAdapter<T> extends BaseSchedEntityAdapter<T> {

  protected BaseJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent);
  }

  protected abstract BaseJob buildBaseJob();

  @Override
  protected BaseJsonObject buildJobProperties() {
    return buildBaseJob();
  }

  /** The variables that the values of the job's own properties use. */
  @Override
  public Set<String> getAllUsedVariablesInEntityProperties() {
    // Builds the job model again on every call. Each additional property value is turned into a
    // string, where null becomes "null", and scanned for variables. The results merge into one
    // set, so duplicates drop out.
    return buildBaseJob().getAdditionalProperties().values().stream()
      .flatMap(value -> getVariablesAdapter().getUsedVariablesFromStr(String.valueOf(value)).stream())
      .collect(Collectors.toSet());
  }
}
