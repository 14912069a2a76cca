package com.zaldetra.ctmconvert.common.appintegrator;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of applying an Application Integrator job section to one converted job.
 */
public class AiJobResult {

	/**
	 * Lists keep mapping order and are returned live. One apply call adds each mapping name once.
	 */
	private final AiJobTemplateConfig config;
	private final List<String> resolvedFromPattern = new ArrayList<>();
	private final List<String> fellBackToDefault = new ArrayList<>();
	private final List<String> unresolved = new ArrayList<>();

	public AiJobResult(AiJobTemplateConfig config) {
		this.config = config;
	}

	public AiJobTemplateConfig getConfig() {
		return config;
	}

	/** Variables whose value was extracted from the source job. */
	public List<String> getResolvedFromPattern() {
		return resolvedFromPattern;
	}

	/** Variables whose value came from the mapping default. */
	public List<String> getFellBackToDefault() {
		return fellBackToDefault;
	}

	/** Variables with neither an extracted value nor a default. */
	public List<String> getUnresolved() {
		return unresolved;
	}

	/**
	 * Package-private so only the builder records outcomes.
	 */
	void addResolvedFromPattern(String attributeName) {
		resolvedFromPattern.add(attributeName);
	}

	void addFellBackToDefault(String attributeName) {
		fellBackToDefault.add(attributeName);
	}

	void addUnresolved(String attributeName) {
		unresolved.add(attributeName);
	}

}
