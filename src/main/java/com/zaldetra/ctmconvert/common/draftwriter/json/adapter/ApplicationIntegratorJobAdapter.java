/*
 * Builds Application Integrator jobs for entities whose APPL_TYPE is APPLICATION_INTEGRATOR.
 * Plugin attributes are auto-edits whose names start with "AI-" or equal ConnectionProfile. They
 * are copied onto the job: the profile goes into its own field and every other one becomes an
 * additional property. The same attributes are scanned for the variables they use. The constructor
 * passes the same name predicate to the variables adapter's ignore setting.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJob;
import com.zaldetra.ctmconvert.generated.json.models.job_types.ApplicationIntegratorJob;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ApplicationIntegratorJobAdapter extends BaseJobAdapter<String> {

  public ApplicationIntegratorJobAdapter(SchedEntity schedEntity, SchedEntity parent) {
    super(schedEntity, parent);
    getVariablesAdapter().setIgnoreVariables(isPluginAttribute());
  }

  public static boolean isApplicationIntegratorJob(SchedEntity schedEntity) {
    return ("APPLICATION_INTEGRATOR".equals(schedEntity.getAttr("APPL_TYPE")));
  }

  @Override
  protected BaseJob buildBaseJob() {
    ApplicationIntegratorJob job = new ApplicationIntegratorJob().
      withType(getType());

    for (var attr : pluginAttributes().entrySet()) {
      if ("ConnectionProfile".equals(attr.getKey())) {
        job.setConnectionProfile(attr.getValue());
      } else {
        job.setAdditionalProperty(attr.getKey(), attr.getValue());
      }
    }

    return job;
  }

  @Override
  public String getType() {
    // The form is appended as is: APPL_FORM "X" gives "Job:ApplicationIntegrator:X", and a missing
    // form concatenates as the text "null".
    return "Job:ApplicationIntegrator:" + schedEntity.getAttr("APPL_FORM");
  }

  @Override
  public Set<String> getAllUsedVariablesInEntityProperties() {
    // Union of the variable names found in each plugin attribute's value; a name used in several
    // values is kept once.
    Set<String> used = new HashSet<>();
    pluginAttributes().values()
      .forEach(
        value -> used.addAll(getVariablesAdapter().getUsedVariablesFromStr(value))
      );

    return used;
  }

  private Predicate<String> isPluginAttribute() {
    return name -> name.startsWith("AI-") || "ConnectionProfile".equals(name);
  }

  /**
   * Rebuilt on each call. LinkedHashMap keeps the auto-edits' iteration order, so additional
   * properties follow it. The merge function keeps the later value, though keys drawn from one
   * entry set cannot collide.
   */
  private Map<String, String> pluginAttributes() {
    var isPluginAttribute = isPluginAttribute();
    return schedEntity.getAutoedits().entrySet()
      .stream()
      .filter(variable -> isPluginAttribute.test(variable.getKey()))
      .collect(Collectors.toMap(
        Map.Entry::getKey,
        Map.Entry::getValue,
        (k1,k2) -> k2,
        LinkedHashMap::new)
      );
  }
}
