package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.JobProperties;

/**
 * Adds the job properties of an entity to its JSON model object.
 */
public class JobPropertiesAdapter {

  public JobPropertiesAdapter(SchedEntity schedEntity, SchedEntity parent, VariablesAdapter variablesAdapter) {
  }

  public JobProperties addJobPropertiesFields(JobProperties jobProperties) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
