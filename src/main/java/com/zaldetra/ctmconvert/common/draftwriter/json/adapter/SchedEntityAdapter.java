package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import java.util.Optional;

/**
 * Adapts one scheduling entity to its JSON model object.
 *
 * @param <T> the type of the JSON Type field
 */
public interface SchedEntityAdapter<T> {
  T getType();

  /**
   * The JSON model object of the entity, empty when the entity adds nothing to the output.
   */
  Optional<Object> toJson();

  String getName();
}
