/*
 * Holds one converted job: a task type plus attribute and variable maps, which the add and set
 * calls fill and the getters hand out directly.
 */
package com.zaldetra.ctmconvert.scriptelement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A converted job: its task type, attributes and variables.
 */
public class CtmJob {
    private String taskType;
    /**
     * LinkedHashMap keeps the order of first insertion, and putting an existing name replaces its
     * value in place.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Map<String, String> variables = new LinkedHashMap<>();

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public String getTaskType() {
        return taskType;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
