package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Converts the variables of an entity.
 */
public class VariablesAdapter {

  /**
   * Variables whose names pass the predicate are not written as variables.
   */
  public void setIgnoreVariables(Predicate<String> ignoreVariables) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }

  /**
   * The names of the variables that the value uses.
   */
  public Set<String> getUsedVariablesFromStr(String value) {
    throw new UnsupportedOperationException("TODO(Conversion library: JSON workspace drafts and JSON calendars (J15, J16))");
  }
}
