package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class HadoopJobAdapterFactory {

  public static boolean isHadoopJob(SchedEntity schedEntity) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  public static SchedEntityAdapter<?> createHadoopJob(SchedEntity schedEntity, SchedEntity parent) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
