/*
 * Recognises OS400 jobs by APPL_TYPE and adapts them as "Job:OS400:" plus the blank-free
 * APPL_FORM. For example, "Full Job" gives "Job:OS400:FullJob".
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

/** OS400 jobs; APPL_FORM names the sub-type. */
public class OS400BaseJobAdapter {
  public static boolean isOs400Job(SchedEntity schedEntity) {
    return "OS400".equals(schedEntity.getAttr("APPL_TYPE"));
  }

  public static SchedEntityAdapter<?> createJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    return new TypedJobAdapter(schedEntity, parent, "Job:OS400:" + TypedJobAdapter.form(schedEntity));
  }
}
