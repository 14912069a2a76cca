package com.zaldetra.ctmconvert.common.appintegrator;

import com.zaldetra.ctmconvert.common.xml.XmlElement;
import com.zaldetra.ctmconvert.common.xml.XmlLoader;
import com.zaldetra.ctmconvert.services.DraftFormatRule;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Parsers that read an Application Integrator plug-in template (XML or JSON)
 * and extract its plug-in name and fields.
 *
 * <p>The JSON parser searches the whole tree for the first Application
 * Integrator job. The XML parser accepts any Control-M XML job that
 * carries {@code %%UCM-} variables.</p>
 */
public final class AiTemplateParsers {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static final String JOB_TAG = "JOB";
    private static final String VARIABLE_TAG = "VARIABLE";
    private static final String NAME_ATTRIBUTE = "NAME";
    private static final String VALUE_ATTRIBUTE = "VALUE";

    private AiTemplateParsers() {
    }

    /**
     * Detects the format of the template and parses it. The detected format
     * must match the expected one (the "Conversion draft format" setting).
     *
     * @param templateContent the raw template content
     * @param expectedFormat  the draft format the converter is set to produce
     * @return the parsed content (plug-in, job signature and extracted fields)
     * @throws AiTemplateFormatException when the template is empty, malformed
     *                                   or of a wrong format
     */
    static ParsedTemplate parse(String templateContent, DraftFormatRule expectedFormat) throws AiTemplateFormatException {
        // Null and blank content are rejected here because detectFormat would throw on null and
        // would report blank content as neither XML nor JSON.
        if (templateContent == null || templateContent.isBlank()) {
            throw new AiTemplateFormatException("The template file is empty.");
        }
        Optional<DraftFormatRule> actualFormat = detectFormat(templateContent);
        if (actualFormat.isEmpty()) {
            throw new AiTemplateFormatException("The template is neither an XML nor a JSON Control-M job. "
                    + "Expected " + expectedFormat + ".");
        }
        // A well-formed template of the other format is still rejected, so the template format
        // always equals the draft format.
        if (actualFormat.get() != expectedFormat) {
            throw new AiTemplateFormatException("The 'Conversion draft format' rule is set to " + expectedFormat
                    + ", so the Application Integrator template must be " + expectedFormat
                    + " as well, but a " + actualFormat.get() + " template was provided.");
        }
        // After the check above, expectedFormat equals the detected format, so dispatching on
        // either one is the same.
        return expectedFormat.isJson() ? parseJson(templateContent) : parseXml(templateContent);
    }

    /**
     * Detects the draft format of the template from its content.
     *
     * @param templateContent the raw template content
     * @return the detected format, or empty when the content is neither JSON nor XML
     */
    static Optional<DraftFormatRule> detectFormat(String templateContent) {
        // Only the first non-whitespace character decides the format, so malformed content such as
        // "<abc" counts as XML and fails later in the parser.
        String content = templateContent.stripLeading();
        // Skips a leading byte order mark.
        if (content.startsWith("\uFEFF")) {
            // Whitespace may also follow the byte order mark, so it is stripped a second time.
            content = content.substring(1).stripLeading();
        }
        // A top-level array counts as JSON; the JSON search walks arrays as well as objects.
        if (content.startsWith("{") || content.startsWith("[")) {
            return Optional.of(DraftFormatRule.JSON);
        }
        if (content.startsWith("<")) {
            return Optional.of(DraftFormatRule.XML);
        }
        return Optional.empty();
    }

    // ---- XML ----

    // The Control-M job attributes kept as the job signature.
    private static final List<String> JOB_SIGNATURE_ATTRIBUTES = List.of("APPL_TYPE", "APPL_FORM", "APPL_VER", "CM_VER");
    private static final String TYPE_FIELD = "Type";

    /**
     * Parses an XML template into a {@link ParsedTemplate}.
     *
     * @param templateContent the raw XML template content
     * @return the template, with the plug-in name and all the {@code %%UCM-} variables
     * @throws AiTemplateFormatException when the XML is malformed or holds no job
     *                                   that carries a {@code %%UCM-} variable
     */
    private static ParsedTemplate parseXml(String templateContent) throws AiTemplateFormatException {
        XmlElement root = loadXmlRoot(templateContent);
        // The jobs are tried in the order the loader returns them. The first one with at least one
        // %%UCM- variable wins, and jobs without any are skipped.
        for (XmlElement job : root.getAllDescendantElementsByName(JOB_TAG)) {
            LinkedHashMap<String, String> attributes = readUcmVariables(job);
            if (!attributes.isEmpty()) {
                return toXmlParsedTemplate(job, attributes);
            }
        }
        throw new AiTemplateFormatException("The template does not contain an Application Integrator job. "
                + "Expected a job with %%UCM- variables.");
    }

    private static XmlElement loadXmlRoot(String templateContent) throws AiTemplateFormatException {
        try {
            XmlElement root = XmlLoader.from(templateContent);
            if (root == null) {
                throw new AiTemplateFormatException("The template is not a valid XML file.");
            }
            return root;
        } catch (RuntimeException e) {
            throw new AiTemplateFormatException("The template is not a valid XML file: " + e.getMessage(), e);
        }
    }

    // Keeps only the direct VARIABLE children of the job whose names start with %%UCM-.
    private static LinkedHashMap<String, String> readUcmVariables(XmlElement job) {
        LinkedHashMap<String, String> all = job.getDirectChildKeyValueAttributesByName(VARIABLE_TAG, NAME_ATTRIBUTE, VALUE_ATTRIBUTE);
        LinkedHashMap<String, String> ucmVariables = new LinkedHashMap<>();
        for (Map.Entry<String, String> variable : all.entrySet()) {
            // The prefix match is case-sensitive, so "%%ucm-x" is dropped.
            if (variable.getKey().startsWith("%%UCM-")) {
                ucmVariables.put(variable.getKey(), variable.getValue());
            }
        }
        return ucmVariables;
    }

    private static ParsedTemplate toXmlParsedTemplate(XmlElement job, LinkedHashMap<String, String> attributes) {
        LinkedHashMap<String, String> jobSignature = new LinkedHashMap<>();
        // The signature map keeps the JOB_SIGNATURE_ATTRIBUTES order and always holds all four
        // keys.
        for (String attribute : JOB_SIGNATURE_ATTRIBUTES) {
            jobSignature.put(attribute, job.getAttribute(attribute));
        }
        return new ParsedTemplate(DraftFormatRule.XML, resolveXmlPluginName(job, attributes), jobSignature, attributes);
    }

    // Prefers '%%UCM-APP_NAME', then the APPL_FORM attribute, then APPL_TYPE.
    private static String resolveXmlPluginName(XmlElement job, LinkedHashMap<String, String> attributes) {
        String appName = attributes.get("%%UCM-APP_NAME");
        // A blank %%UCM-APP_NAME is ignored, the same as a missing one.
        if (appName != null && !appName.isBlank()) {
            return appName;
        }
        String applForm = job.getAttribute("APPL_FORM");
        return applForm.isBlank() ? job.getAttribute("APPL_TYPE") : applForm;
    }

    // ---- JSON ----

    /**
     * Parses a JSON template into a {@link ParsedTemplate}.
     *
     * @param templateContent the raw JSON template content
     * @return the Application Integrator job, with the plug-in name and its AI attributes
     * @throws AiTemplateFormatException when the JSON is malformed or holds no
     *                                   Application Integrator job
     */
    private static ParsedTemplate parseJson(String templateContent) throws AiTemplateFormatException {
        JsonNode root = readJsonTree(templateContent);
        return findApplicationIntegratorJob(root)
                .orElseThrow(() -> new AiTemplateFormatException("The template does not contain an Application Integrator job. "
                        + "Expected a job with a \"Type\" of \"Job:ApplicationIntegrator:<plug-in>\"."));
    }

    private static JsonNode readJsonTree(String templateContent) throws AiTemplateFormatException {
        try {
            return OBJECT_MAPPER.readTree(templateContent.stripLeading().replaceFirst("^\uFEFF", ""));
        } catch (JsonProcessingException e) {
            // getOriginalMessage leaves out Jackson's location suffix, which keeps the message
            // short.
            throw new AiTemplateFormatException("The template is not a valid JSON file: " + e.getOriginalMessage(), e);
        }
    }

    // Depth-first search for the first object whose Type is an Application Integrator job.
    private static Optional<ParsedTemplate> findApplicationIntegratorJob(JsonNode node) {
        // Array items are searched in order, and the first match ends the search.
        if (node.isArray()) {
            for (JsonNode item : node) {
                Optional<ParsedTemplate> found = findApplicationIntegratorJob(item);
                if (found.isPresent()) {
                    return found;
                }
            }
            return Optional.empty();
        }
        if (!node.isObject()) {
            return Optional.empty();
        }
        // A matching object is returned without searching its children, so any job nested inside
        // it is never reached.
        Optional<String> pluginName = readJsonPluginName(node);
        if (pluginName.isPresent()) {
            // JSON jobs have no Control-M signature, so an empty map is passed.
            return Optional.of(new ParsedTemplate(DraftFormatRule.JSON, pluginName.get(), Collections.emptyMap(), readJsonAiAttributes(node)));
        }
        // When this object is not a job, its field values are searched recursively in the order
        // the tree yields them.
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Optional<ParsedTemplate> found = findApplicationIntegratorJob(fields.next().getValue());
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    private static Optional<String> readJsonPluginName(JsonNode node) {
        JsonNode type = node.get(TYPE_FIELD);
        // For example, "Job:ApplicationIntegrator:MyPlugin" gives "MyPlugin". A Type equal to the
        // bare prefix gives an empty plug-in name.
        if (type != null && type.isTextual() && type.asText().startsWith("Job:ApplicationIntegrator:")) {
            return Optional.of(type.asText().substring("Job:ApplicationIntegrator:".length()));
        }
        return Optional.empty();
    }

    // Keeps the scalar "AI-*" fields and the ConnectionProfile field.
    private static LinkedHashMap<String, String> readJsonAiAttributes(JsonNode job) {
        LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> fields = job.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            // Objects and arrays are skipped. Numbers and booleans are kept as their text, so 5
            // becomes "5", and a JSON null becomes "null".
            if (isJsonAiAttribute(field.getKey()) && field.getValue().isValueNode()) {
                attributes.put(field.getKey(), field.getValue().asText());
            }
        }
        return attributes;
    }

    private static boolean isJsonAiAttribute(String key) {
        return key.startsWith("AI-") || "ConnectionProfile".equals(key);
    }

    /**
     * A parsed Application Integrator template.
     */
    static final class ParsedTemplate {

        private final DraftFormatRule format;
        private final String pluginName;
        private final Map<String, String> jobSignature;
        private final LinkedHashMap<String, String> attributes;

        ParsedTemplate(DraftFormatRule format, String pluginName, Map<String, String> jobSignature,
                       LinkedHashMap<String, String> attributes) {
            this.format = format;
            this.pluginName = pluginName;
            // The maps are copied so that later changes to the caller's maps do not show here, and
            // null becomes an empty map.
            this.jobSignature = jobSignature == null ? Collections.emptyMap() : new LinkedHashMap<>(jobSignature);
            this.attributes = attributes == null ? new LinkedHashMap<>() : new LinkedHashMap<>(attributes);
        }

        DraftFormatRule getFormat() {
            return format;
        }

        /**
         * Returns the plug-in name.
         */
        String getPluginName() {
            return pluginName;
        }

        /**
         * Returns the Control-M job signature (APPL_TYPE, APPL_FORM, APPL_VER, CM_VER),
         * empty for JSON templates.
         */
        Map<String, String> getJobSignature() {
            return jobSignature;
        }

        /**
         * Returns the extracted fields: for XML the raw {@code %%UCM-} variables
         * keyed by variable name, for JSON the {@code AI-*} fields and ConnectionProfile.
         */
        LinkedHashMap<String, String> getAttributes() {
            // This returns the internal map itself, so changes made by a caller change this
            // template.
            return attributes;
        }
    }
}
