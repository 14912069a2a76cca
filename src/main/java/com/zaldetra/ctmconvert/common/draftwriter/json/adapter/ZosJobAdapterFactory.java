package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class ZosJobAdapterFactory {

  public SchedEntityAdapter<?> create(SchedEntity schedEntity, SchedEntity parent) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
