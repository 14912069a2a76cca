package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class OS400BaseJobAdapter {

  public static boolean isOs400Job(SchedEntity schedEntity) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  public static SchedEntityAdapter<?> createJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
