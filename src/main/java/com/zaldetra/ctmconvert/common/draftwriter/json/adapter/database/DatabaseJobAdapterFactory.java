package com.zaldetra.ctmconvert.common.draftwriter.json.adapter.database;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.SchedEntityAdapter;

public class DatabaseJobAdapterFactory {

  public static boolean isDatabaseJob(SchedEntity schedEntity) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  public static SchedEntityAdapter<?> createDatabaseJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
