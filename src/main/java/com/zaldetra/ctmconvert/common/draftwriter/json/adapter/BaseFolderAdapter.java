/*
 * Base for folder adapters. Each subclass builds its folder model, and that model is used as the
 * entity's JSON object.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseFolder;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseFolderAdapter<T> extends BaseSchedEntityAdapter<T> {

  protected BaseFolderAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent);
  }

  protected abstract BaseFolder buildBaseFolder();

  @Override
  protected BaseJsonObject buildJobProperties() {
    return buildBaseFolder();
  }

  /**
   * A folder reports no used variables of its own; each call returns a new, empty, mutable set.
   */
  @Override
  public Set<String> getAllUsedVariablesInEntityProperties() {
    return new HashSet<>();
  }
}
