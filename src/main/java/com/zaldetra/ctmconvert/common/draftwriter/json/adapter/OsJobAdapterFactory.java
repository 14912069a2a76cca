package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class OsJobAdapterFactory {

  public static SchedEntityAdapter<?> createOsJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
