/*
 * Adapts Oracle E-Business Suite jobs as type "Job:OEBS" and recognises them by APPL_TYPE.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter.database;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.TypedJobAdapter;

public class OracleEBusinessSuiteJobAdapter extends TypedJobAdapter {

  public OracleEBusinessSuiteJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:OEBS");
  }

  public static boolean isOEBSJob(SchedEntity schedEntity) {
    // Only the exact, case-sensitive value "OEBS" matches.
    return "OEBS".equals(schedEntity.getAttr("APPL_TYPE"));
  }
}
