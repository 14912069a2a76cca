package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;
import com.zaldetra.ctmconvert.generated.json.models.base.JobProperties;

import java.util.List;
import java.util.Map;

/**
 * Adds the job properties of an entity to its JSON model object.
 */
public class JobPropertiesAdapter {
  /** The attributes that jobs and folders share, in pairs of an attribute and its property name. */
  private static final String[] COMMON_PROPERTIES = {"DESCRIPTION", "Description", "APPLICATION", "Application",
    "SUB_APPLICATION", "SubApplication", "NODEID", "Host", "RUN_AS", "RunAs", "CREATED_BY", "CreatedBy", "PRIORITY", "Priority"};
  private final SchedEntity schedEntity;
  private final VariablesAdapter variablesAdapter;

  public JobPropertiesAdapter(SchedEntity schedEntity, SchedEntity parent, VariablesAdapter variablesAdapter) {
    this.schedEntity = schedEntity;
    this.variablesAdapter = variablesAdapter;
  }

  public JobProperties addJobPropertiesFields(JobProperties jobProperties) {
    copyAttributes(schedEntity, jobProperties, COMMON_PROPERTIES);
    List<Map<String, String>> variables = variablesAdapter.getVariables();
    if (!variables.isEmpty()) {
      jobProperties.setAdditionalProperty("Variables", variables);
    }
    return jobProperties;
  }

  /** Sets each attribute the entity has as a property, from pairs of an attribute and its property name. */
  static <J extends BaseJsonObject> J copyAttributes(SchedEntity schedEntity, J json, String... attributesAndProperties) {
    for (int i = 0; i + 1 < attributesAndProperties.length; i += 2) {
      String value = schedEntity.getAttr(attributesAndProperties[i]);
      if (value != null) {
        json.setAdditionalProperty(attributesAndProperties[i + 1], value);
      }
    }
    return json;
  }
}
