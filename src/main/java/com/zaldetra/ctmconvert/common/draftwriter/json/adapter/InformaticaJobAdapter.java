package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJob;

import java.util.Set;

public class InformaticaJobAdapter extends BaseJobAdapter<String> {

  public InformaticaJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent);
  }

  @Override
  public String getType() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  @Override
  protected BaseJob buildBaseJob() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  @Override
  public Set<String> getAllUsedVariablesInEntityProperties() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
