/*
 * Adapts Cognos jobs as type "Job:IBMCognos" and tells them apart by APPL_TYPE.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class IBMCognosAdapter extends TypedJobAdapter {

  public IBMCognosAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:IBMCognos");
  }

  public static boolean isCognosJob(SchedEntity schedEntity) {
    // Only the exact, case-sensitive value "Cognos" matches.
    return "Cognos".equals(schedEntity.getAttr("APPL_TYPE"));
  }
}
