/*
 * Adapts Informatica CS jobs as type "Job:InformaticaCS".
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class IntegrationFactoryInformaticaCSJobAdapter extends TypedJobAdapter {

  public IntegrationFactoryInformaticaCSJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:InformaticaCS");
  }

  public static boolean isInformaticaCSJob(SchedEntity schedEntity) {
    // Both values must match exactly, so an ETL_INFA job with any other APPL_FORM is not taken
    // here.
    return "ETL_INFA".equals(schedEntity.getAttr("APPL_TYPE")) && "InformaticaCS".equals(schedEntity.getAttr("APPL_FORM"));
  }
}
