/*
 * Recognises SAP jobs by an exact APPL_TYPE of "SAP" and adapts them as "Job:SAP:" plus APPL_FORM
 * with its blanks removed.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

/** SAP jobs; APPL_FORM names the sub-type. */
public class SapJobAdapterFactory {
  public static boolean isSapJob(SchedEntity schedEntity) {
    return "SAP".equals(schedEntity.getAttr("APPL_TYPE"));
  }

  public static SchedEntityAdapter<?> createSapJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    return new TypedJobAdapter(schedEntity, parent, "Job:SAP:" + TypedJobAdapter.form(schedEntity));
  }
}
