package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJob;

import java.util.Set;

public class IBMCognosAdapter extends BaseJobAdapter<String> {

  public IBMCognosAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent);
  }

  public static boolean isCognosJob(SchedEntity schedEntity) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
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
