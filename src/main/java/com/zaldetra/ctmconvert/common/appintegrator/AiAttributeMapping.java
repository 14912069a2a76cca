package com.zaldetra.ctmconvert.common.appintegrator;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One attribute of an Application Integrator job section: the variable name, the pattern that
 * extracts its value from the source job and the default used when nothing is extracted.
 */
public class AiAttributeMapping {

	private final String name;

	private String valuePattern;

	private String defaultValue;

	/** Read-only mappings are fixed by the plugin and always take the default. */
	private final boolean readOnly;

	@JsonCreator
	public AiAttributeMapping(@JsonProperty("name") String name, @JsonProperty("valuePattern") String valuePattern, @JsonProperty("defaultValue") String defaultValue, @JsonProperty("readOnly") boolean readOnly) {
		this.name = name;
		this.valuePattern = valuePattern;
		this.defaultValue = defaultValue;
		this.readOnly = readOnly;
	}

	public String getName() {
		return name;
	}

	public String getValuePattern() {
		return valuePattern;
	}

	public void setValuePattern(String valuePattern) {
		this.valuePattern = valuePattern;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/** True when a non-blank value pattern is set. */
	public boolean hasPattern() {
		return valuePattern != null && !valuePattern.isBlank();
	}

}
