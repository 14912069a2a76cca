package com.zaldetra.ctmconvert.common.appintegrator;

import com.zaldetra.ctmconvert.common.ExceptionHandler;
import com.zaldetra.ctmconvert.services.DraftFormatRule;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One Application Integrator job section: the source job {@code type} that selects it, the
 * template, and the job signature and attribute mappings parsed from the template. A list of
 * sections is serialized to and read from a JSON string.
 */
public class AiJobTemplateConfig {

	/** Mapper shared by the serialization of the template sections. */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	/** Source job type that selects this section. */
	private String type;

	/** Format of the Application Integrator template. */
	private DraftFormatRule templateFormat;

	/** Original template file name. */
	private String templateFileName;

	/** Raw Application Integrator job template. */
	private String templateContent;

	/** Integration plugin name parsed from the template. */
	private String pluginName;

	/** Job signature attributes parsed from the template. */
	private Map<String, String> jobSignature = new LinkedHashMap<>();

	/** Attribute mappings parsed from the template. */
	private List<AiAttributeMapping> mappings = new ArrayList<>();

	/**
	 * Parses an Application Integrator template into a section without a type. Each template
	 * attribute becomes a mapping with an empty pattern and the template value as default.
	 *
	 * @param content        the template content
	 * @param expectedFormat the format of the loaded conversion draft
	 * @return a section with no {@code type}
	 * @throws AiTemplateFormatException when the template cannot be parsed in the expected format
	 */
	public static AiJobTemplateConfig parseTemplateContent(String content, DraftFormatRule expectedFormat) throws AiTemplateFormatException {
		// Parsing happens before any section is built, so a format error leaves no partial
		// section.
		AiTemplateParsers.ParsedTemplate parsed = AiTemplateParsers.parse(content, expectedFormat);

		AiJobTemplateConfig config = new AiJobTemplateConfig();

		config.templateContent = content;
		config.templateFormat = parsed.getFormat();
		config.pluginName = parsed.getPluginName();
		// Copied so later edits to the section do not change the parsed template.
		config.jobSignature = new LinkedHashMap<>(parsed.getJobSignature());
		config.mappings = new ArrayList<>();

		for (Map.Entry<String, String> attribute : parsed.getAttributes().entrySet()) {
			// Every attribute starts with an empty pattern and the template value as default. Only
			// %%UCM-APP_NAME is read-only.
			config.mappings.add(new AiAttributeMapping(attribute.getKey(), "", attribute.getValue(), isFixedByPlugin(attribute.getKey())));
		}

		return config;
	}

	/**
	 * Builds a section of the given type from a template.
	 */
	public static AiJobTemplateConfig from(String type, String templateFileName, String templateContent, DraftFormatRule expectedFormat) throws AiTemplateFormatException {
		AiJobTemplateConfig config = parseTemplateContent(templateContent, expectedFormat);

		config.setType(type);
		config.setTemplateFileName(templateFileName);

		return config;
	}

	/** Serializes the sections to a JSON string; empty when there is nothing to write or it fails. */
	public static String serializeList(List<AiJobTemplateConfig> configs) {
		// An empty or null list gives "", which deserializeList reads back as an empty list.
		if (configs == null || configs.isEmpty()) {
			return "";
		}

		try {
			// isComplete is excluded by @JsonIgnore and is recomputed after reading.
			return OBJECT_MAPPER.writeValueAsString(configs);
		}
		catch (Exception e) {
			// A failed write also yields "", so it reads back as no sections.
			ExceptionHandler.writeToExceptionFile(e);

			return "";
		}
	}

	/** Reads serialized sections; unreadable values yield an empty list. */
	public static List<AiJobTemplateConfig> deserializeList(String serialized) {
		if (serialized == null || serialized.isBlank()) {
			return new ArrayList<>();
		}

		try {
			// The anonymous TypeReference keeps the element type. Without it Jackson would return
			// maps instead of sections.
			return OBJECT_MAPPER.readValue(serialized, new TypeReference<List<AiJobTemplateConfig>>() {
			});
		}
		catch (Exception e) {
			// Only the message is logged, and the stored value reads as no sections.
			ExceptionHandler.writeToExceptionFile("Unable to read the Application Integrator rule value: " + e.getMessage());

			return new ArrayList<>();
		}
	}

	/**
	 * Validates every section: each needs a Type, a loaded template and a Type not used by an
	 * earlier section.
	 *
	 * @return the first error message, or null when all sections are valid (or there are none)
	 */
	public static String validateAll(List<AiJobTemplateConfig> configs) {
		if (configs == null || configs.isEmpty()) {
			return null;
		}

		Set<String> seenTypes = new HashSet<>();

		// Positions in messages are 1-based and validation stops at the first error. Example:
		// Types A, B, A give "Application Integrator job 3: the Type 'A' is already used by
		// another section."
		for (int index = 0; index < configs.size(); index++) {
			String error = validate(configs.get(index), index + 1, seenTypes);

			if (error != null) {
				return error;
			}
		}

		return null;
	}

	private static String validate(AiJobTemplateConfig config, int position, Set<String> seenTypes) {
		String prefix = "Application Integrator job " + position + ": ";

		if (config.getType() == null || config.getType().isBlank()) {
			return prefix + "fill in the source job Type.";
		}

		if (!config.hasTemplate()) {
			return prefix + "load an Application Integrator template that matches the conversion draft format.";
		}

		// Checked last, so a section failing an earlier check does not claim its Type. Comparison
		// is exact: "A" and "A " are different Types.
		if (!seenTypes.add(config.getType())) {
			return prefix + "the Type '" + config.getType() + "' is already used by another section.";
		}

		return null;
	}

	/** Attributes fixed by the plugin are kept read-only. */
	private static boolean isFixedByPlugin(String attributeName) {
		return "%%UCM-APP_NAME".equals(attributeName);
	}

	/**
	 * Copies the patterns and non-blank defaults of the previous section's mappings, matched by
	 * name, onto the editable mappings of this section.
	 */
	public void mergeEditsFrom(AiJobTemplateConfig previous) {
		if (previous == null) {
			return;
		}

		// If the previous section repeats a name, the last mapping with that name wins.
		Map<String, AiAttributeMapping> previousByName = new LinkedHashMap<>();

		previous.getMappings().forEach(previousMapping -> previousByName.put(previousMapping.getName(), previousMapping));

		for (AiAttributeMapping mapping : mappings) {
			AiAttributeMapping previousMapping = previousByName.get(mapping.getName());

			if (previousMapping == null || mapping.isReadOnly()) {
				continue;
			}

			// The pattern is copied even when null or empty. The default is copied only when
			// non-blank, so otherwise the new template's default stays.
			mapping.setValuePattern(previousMapping.getValuePattern());

			if (previousMapping.getDefaultValue() != null && !previousMapping.getDefaultValue().isBlank()) {
				mapping.setDefaultValue(previousMapping.getDefaultValue());
			}
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public DraftFormatRule getTemplateFormat() {
		return templateFormat;
	}

	public void setTemplateFormat(DraftFormatRule templateFormat) {
		this.templateFormat = templateFormat;
	}

	public String getTemplateFileName() {
		return templateFileName;
	}

	public void setTemplateFileName(String templateFileName) {
		this.templateFileName = templateFileName;
	}

	public String getTemplateContent() {
		return templateContent;
	}

	public void setTemplateContent(String templateContent) {
		this.templateContent = templateContent;
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public Map<String, String> getJobSignature() {
		return jobSignature;
	}

	public void setJobSignature(Map<String, String> jobSignature) {
		// Null becomes an empty map so getJobSignature never returns null, even after reading JSON
		// with a null value.
		this.jobSignature = jobSignature != null ? jobSignature : new LinkedHashMap<>();
	}

	public List<AiAttributeMapping> getMappings() {
		return mappings;
	}

	public void setMappings(List<AiAttributeMapping> mappings) {
		// Null becomes an empty list so iterating the mappings never needs a null check.
		this.mappings = mappings != null ? mappings : new ArrayList<>();
	}

	/** True when a template is loaded in the section. */
	public boolean hasTemplate() {
		return templateContent != null && !templateContent.isBlank() && templateFormat != null;
	}

	/** True when the section has a source Type and a loaded template. */
	@JsonIgnore
	public boolean isComplete() {
		return type != null && !type.isBlank() && hasTemplate();
	}

}
