package com.zaldetra.ctmconvert.common.draftwriter.json.adapter;

import com.zaldetra.ctmconvert.common.SchedEntity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Converts the variables of an entity: each becomes {"NAME": "value"}, without its "%%" prefix.
 */
public class VariablesAdapter {
  private static final Pattern VARIABLE_REFERENCE = Pattern.compile("%%[\\w$#@]+");
  private final SchedEntity schedEntity;
  private Predicate<String> ignoreVariables = name -> false;

  public VariablesAdapter(SchedEntity schedEntity) {
    this.schedEntity = schedEntity;
  }

  /**
   * Variables whose names pass the predicate are not written as variables.
   */
  public void setIgnoreVariables(Predicate<String> ignoreVariables) {
    this.ignoreVariables = ignoreVariables;
  }

  /**
   * The names of the variables that the value uses, such as "%%A" and "%%B" in "%%A.%%B".
   */
  public Set<String> getUsedVariablesFromStr(String value) {
    Set<String> used = new LinkedHashSet<>();
    Matcher matcher = VARIABLE_REFERENCE.matcher(value);
    while (matcher.find()) {
      used.add(matcher.group());
    }
    return used;
  }

  /** The entity's variables in their order, less the ignored ones. */
  public List<Map<String, String>> getVariables() {
    return schedEntity.getAutoedits().entrySet().stream()
      .filter(variable -> !ignoreVariables.test(variable.getKey()))
      .map(variable -> Collections.singletonMap(variable.getKey().replaceFirst("^%%", ""), variable.getValue()))
      .collect(Collectors.toList());
  }
}
