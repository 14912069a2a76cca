/*
 * Recognises database jobs by an exact APPL_TYPE of "DATABASE". It adapts them as TypedJobAdapters
 * whose type is built from the job's APPL_FORM.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter.database;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.SchedEntityAdapter;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.TypedJobAdapter;

/** Database jobs; APPL_FORM names the sub-type. */
public class DatabaseJobAdapterFactory {
  public static boolean isDatabaseJob(SchedEntity schedEntity) {
    return "DATABASE".equals(schedEntity.getAttr("APPL_TYPE"));
  }

  public static SchedEntityAdapter<?> createDatabaseJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    // form() strips every whitespace character, so APPL_FORM "SQL Script" gives
    // "Job:Database:SQLScript".
    return new TypedJobAdapter(schedEntity, parent, "Job:Database:" + TypedJobAdapter.form(schedEntity));
  }
}
