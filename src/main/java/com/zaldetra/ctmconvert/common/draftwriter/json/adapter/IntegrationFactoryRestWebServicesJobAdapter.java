/*
 * Adapts a REST web services job as a TypedJobAdapter of type "Job:WebServices:REST" with no
 * copied attributes.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class IntegrationFactoryRestWebServicesJobAdapter extends TypedJobAdapter {

  public IntegrationFactoryRestWebServicesJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:WebServices:REST");
  }
}
