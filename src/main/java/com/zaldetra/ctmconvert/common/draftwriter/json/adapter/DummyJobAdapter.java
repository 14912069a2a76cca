/*
 * Adapts a dummy job as a TypedJobAdapter of type "Job:Dummy" that copies no entity attributes.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

public class DummyJobAdapter extends TypedJobAdapter {

  public DummyJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent, "Job:Dummy");
  }
}
