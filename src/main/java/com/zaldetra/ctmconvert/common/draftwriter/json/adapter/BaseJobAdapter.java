package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJob;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

public abstract class BaseJobAdapter<T> extends BaseSchedEntityAdapter<T> {

  protected BaseJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent);
  }

  protected abstract BaseJob buildBaseJob();

  @Override
  protected BaseJsonObject buildJobProperties() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
