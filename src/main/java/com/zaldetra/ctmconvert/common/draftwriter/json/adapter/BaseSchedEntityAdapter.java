package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public abstract class BaseSchedEntityAdapter<T> implements SchedEntityAdapter<T> {
  protected final SchedEntity schedEntity;

  protected BaseSchedEntityAdapter(SchedEntity schedEntity, SchedEntity parent) {
    this.schedEntity = schedEntity;
  }

  /**
   * The JSON model object of the entity without its job properties.
   */
  protected abstract BaseJsonObject buildJobProperties();

  /**
   * The variables that the entity's own properties use.
   */
  public abstract Set<String> getAllUsedVariablesInEntityProperties();

  @Override
  public Optional<Object> toJson() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  @Override
  public String getName() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  protected Optional<String> getOrderMethod() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  protected Collection<SchedEntity> getChildren() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  protected List<SchedEntityAdapter<?>> getAdaptersForChildren() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  protected VariablesAdapter getVariablesAdapter() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  protected JobPropertiesAdapter getJobPropertiesAdapter() {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
