package com.zaldetra.ctmconvert.common.appintegrator;

import com.zaldetra.ctmconvert.scriptelement.CtmJob;
import com.zaldetra.ctmconvert.services.DraftFormatRule;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Builds an Application Integrator job from one source job, using an {@link AiJobTemplateConfig}
 * section. The source value extractor turns the mapping patterns into values; mappings without an
 * extracted value fall back to their defaults.
 *
 * @param <S> the vendor-specific source job type
 */
public class AiJobBuilder<S> {

	/** The ordered job sections; matched by job Type, first match wins. */
	private final List<AiJobTemplateConfig> configs;

	private final AiJobTypeMatcher<S> typeMatcher;

	private final AiSourceValueExtractor<S> valueExtractor;

	public AiJobBuilder(List<AiJobTemplateConfig> configs, AiJobTypeMatcher<S> typeMatcher, AiSourceValueExtractor<S> valueExtractor) {
		// A null list is treated as empty, so isEnabled is false and resolve always returns empty.
		this.configs = configs != null ? configs : Collections.emptyList();
		this.typeMatcher = typeMatcher;
		this.valueExtractor = valueExtractor;
	}

	/**
	 * True when at least one job section is configured.
	 */
	public boolean isEnabled() {
		return !configs.isEmpty();
	}

	/**
	 * Returns the first job section whose Type matches the source job and is fully populated.
	 */
	public Optional<AiJobTemplateConfig> resolve(S sourceJob) {
		// Incomplete sections are dropped before matching, so the matcher never sees them and list
		// order decides between sections of the same Type.
		return configs.stream().filter(AiJobTemplateConfig::isComplete).filter(config -> typeMatcher.matches(sourceJob, config.getType())).findFirst();
	}

	/**
	 * Applies a resolved job section to the converted job: sets the task type, the Application
	 * Integrator job signature and the variables resolved from the mappings.
	 */
	public AiJobResult apply(CtmJob job, S sourceJob, AiJobTemplateConfig config) {
		AiJobResult result = new AiJobResult(config);

		job.setTaskType("Job");
		applyJobType(job, config);

		for (AiAttributeMapping mapping : config.getMappings()) {
			job.setVariable(mapping.getName(), resolveValue(sourceJob, mapping, result));
		}

		return result;
	}

	private void applyJobType(CtmJob job, AiJobTemplateConfig config) {
		// JSON templates build the signature from the plugin name with empty versions. Other
		// formats copy the four attributes from the parsed signature, and missing ones become "".
		if (config.getTemplateFormat() == DraftFormatRule.JSON) {
			job.addAttribute("APPL_TYPE", "APPLICATION_INTEGRATOR");
			job.addAttribute("APPL_FORM", nullToEmpty(config.getPluginName()));
			job.addAttribute("APPL_VER", "");
			job.addAttribute("CM_VER", "");
		}
		else {
			Map<String, String> signature = config.getJobSignature();
			for (String attribute : List.of("APPL_TYPE", "APPL_FORM", "APPL_VER", "CM_VER")) {
				job.addAttribute(attribute, nullToEmpty(signature.get(attribute)));
			}
		}
	}

	private String resolveValue(S sourceJob, AiAttributeMapping mapping, AiJobResult result) {
		// Read-only mappings never use their pattern and always take the default.
		if (mapping.hasPattern() && !mapping.isReadOnly()) {
			// A blank extracted value counts as absent and falls through to the default.
			Optional<String> extracted = valueExtractor.extract(sourceJob, mapping.getValuePattern()).filter(value -> !value.isBlank());

			if (extracted.isPresent()) {
				result.addResolvedFromPattern(mapping.getName());

				return extracted.get();
			}
		}

		// Each mapping lands in exactly one result list. The variable is still set when
		// unresolved, to the default as given, or "" when it is null.
		String defaultValue = nullToEmpty(mapping.getDefaultValue());

		if (defaultValue.isBlank()) {
			result.addUnresolved(mapping.getName());
		}
		else {
			result.addFellBackToDefault(mapping.getName());
		}

		return defaultValue;
	}

	private String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

}
