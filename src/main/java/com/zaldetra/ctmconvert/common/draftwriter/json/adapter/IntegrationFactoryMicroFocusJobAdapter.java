/*
 * Adapts MicroFocus jobs as type "Job:MicroFocus" and tells them apart by APPL_TYPE alone.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class IntegrationFactoryMicroFocusJobAdapter extends TypedJobAdapter {

  public IntegrationFactoryMicroFocusJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:MicroFocus");
  }

  public static boolean isIntegrationFactoryMicroFocusJob(SchedEntity schedEntity) {
    // The match is case-sensitive, and an absent APPL_TYPE gives false.
    return "MicroFocus".equals(schedEntity.getAttr("APPL_TYPE"));
  }
}
