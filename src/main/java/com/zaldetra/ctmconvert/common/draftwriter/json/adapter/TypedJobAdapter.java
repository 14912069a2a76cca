package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJob;
import com.zaldetra.ctmconvert.generated.json.models.job_types.Job;

/**
 * A job of a given Type, with the given entity attributes as properties and its plug-in
 * parameters: the variables named without the "%%" prefix (as "AI-Host" in Application
 * Integrator jobs), written as properties under their names instead of as variables.
 */
public class TypedJobAdapter extends BaseJobAdapter<String> {
  private final String type;
  private final String[] attributesAndProperties;

  /** @param attributesAndProperties pairs of an entity attribute and its property name */
  public TypedJobAdapter(SchedEntity schedEntity, SchedEntity parent, String type, String... attributesAndProperties) {
    super(schedEntity, parent);
    this.type = type;
    this.attributesAndProperties = attributesAndProperties;
    getVariablesAdapter().setIgnoreVariables(name -> !name.startsWith("%%"));
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  protected BaseJob buildBaseJob() {
    Job job = JobPropertiesAdapter.copyAttributes(schedEntity, new Job().withType(type), attributesAndProperties);
    schedEntity.getAutoedits().forEach((name, value) -> {
      if (!name.startsWith("%%")) {
        job.setAdditionalProperty(name, value);
      }
    });
    return job;
  }

  /** The text of APPL_FORM without blanks, naming the sub-type of a job family. */
  public static String form(SchedEntity schedEntity) {
    return String.valueOf(schedEntity.getAttr("APPL_FORM")).replaceAll("\\s", "");
  }
}
