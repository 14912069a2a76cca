package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class SapJobAdapterFactory {

  public static boolean isSapJob(SchedEntity schedEntity) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  public static SchedEntityAdapter<?> createSapJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
