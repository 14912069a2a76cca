package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;
import com.zaldetra.ctmconvert.generated.json.models.base.JobProperties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class BaseSchedEntityAdapter<T> implements SchedEntityAdapter<T> {
  protected final SchedEntity schedEntity;
  private final SchedEntity parent;
  private final VariablesAdapter variablesAdapter;

  protected BaseSchedEntityAdapter(SchedEntity schedEntity, SchedEntity parent) {
    this.schedEntity = schedEntity;
    this.parent = parent;
    this.variablesAdapter = new VariablesAdapter(schedEntity);
  }

  /**
   * The JSON model object of the entity without its job properties.
   */
  protected abstract BaseJsonObject buildJobProperties();

  /**
   * The variables that the entity's own properties use.
   */
  public abstract Set<String> getAllUsedVariablesInEntityProperties();

  /**
   * The entity's model with its job properties, then its children's models keyed by their names.
   */
  @Override
  public Optional<Object> toJson() {
    BaseJsonObject json = buildJobProperties();
    // The items of a simple folder are listed rather than keyed by name, so they carry their name.
    if (parent != null && parent.type() == SchedEntity.TYPE.TABLE) {
      json.setAdditionalProperty("Name", getName());
    }
    if (json instanceof JobProperties jobProperties) {
      getJobPropertiesAdapter().addJobPropertiesFields(jobProperties);
    }
    getAdaptersForChildren().forEach(adapter -> adapter.toJson().ifPresent(child -> json.setAdditionalProperty(adapter.getName(), child)));
    return Optional.of(json);
  }

  @Override
  public String getName() {
    return schedEntity.getJobName();
  }

  /**
   * The ORDER_METHOD attribute: "Automatic" or "Manual" in any case, or a user daily name as given.
   */
  protected Optional<String> getOrderMethod() {
    return Optional.ofNullable(schedEntity.getAttr("ORDER_METHOD")).filter(method -> !method.isEmpty())
      .map(method -> List.of(RegularFolderAdapter.AUTOMATIC_ORDER_METHOD_JSON, RegularFolderAdapter.MANUAL_ORDER_METHOD_JSON).stream()
        .filter(method::equalsIgnoreCase).findFirst().orElse(method));
  }

  protected Collection<SchedEntity> getChildren() {
    return schedEntity.getChildren();
  }

  protected List<SchedEntityAdapter<?>> getAdaptersForChildren() {
    return getChildren().stream()
      .<SchedEntityAdapter<?>>map(child -> SchedEntityAdapterFactory.createSchedEntityAdapter(child, schedEntity))
      .collect(Collectors.toList());
  }

  protected VariablesAdapter getVariablesAdapter() {
    return variablesAdapter;
  }

  protected JobPropertiesAdapter getJobPropertiesAdapter() {
    return new SchedEntityAdapterFactory().createJobPropertiesAdapter(variablesAdapter, schedEntity, parent, this::getAllUsedVariablesInEntityProperties);
  }
}
