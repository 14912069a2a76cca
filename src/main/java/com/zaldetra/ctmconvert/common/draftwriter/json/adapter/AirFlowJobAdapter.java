/*
 * Adapts an entity whose APPL_TYPE is exactly "AFL" into a "Job:Airflow" model through
 * TypedJobAdapter; isAirFlowJob is that test.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class AirFlowJobAdapter extends TypedJobAdapter {

  public AirFlowJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:Airflow");
  }

  public static boolean isAirFlowJob(SchedEntity schedEntity) {
    return "AFL".equals(schedEntity.getAttr("APPL_TYPE"));
  }
}
