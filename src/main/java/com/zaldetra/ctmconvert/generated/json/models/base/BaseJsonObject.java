package com.zaldetra.ctmconvert.generated.json.models.base;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the JSON model classes: null fields are left out, and properties without a field are
 * kept as additional properties, in insertion order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class BaseJsonObject {
    private final Map<String, Object> additionalProperties = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    public BaseJsonObject withAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
        return this;
    }
}
