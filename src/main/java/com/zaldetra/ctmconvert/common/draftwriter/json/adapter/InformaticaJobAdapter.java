/*
 * Adapts an Informatica job as a TypedJobAdapter of type "Job:Informatica" that copies no entity
 * attributes.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class InformaticaJobAdapter extends TypedJobAdapter {

  public InformaticaJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:Informatica");
  }
}
