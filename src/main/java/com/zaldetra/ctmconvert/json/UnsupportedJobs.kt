/*
 * Finds jobs at any depth whose Type matches an unsupported-job prefix and rewrites them in place
 * as dummy jobs. The match runs once, lazily, and count and migrateToDummyJobs share that cached
 * result, so count reflects the first query even after the nodes are converted. Conversion first
 * copies the whole original job into Description, then changes Type and RunAs, then drops fields a
 * dummy job does not keep.
 */
package com.zaldetra.ctmconvert.json

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.jayway.jsonpath.DocumentContext

class UnsupportedJobs(private val context: DocumentContext, private val excludedJsonTypePrefixes: Set<String> = setOf()) {
    private val unsupportedJobs: ArrayNode by lazy {
        val prefixes = unsupportedJobTypePrefixes.filterNot { excludedJsonTypePrefixes.contains(it) }
        // With every prefix excluded, an always-false filter yields an empty array; joining no
        // prefixes would give "().*", which matches every job type.
        if (prefixes.isEmpty()) {
            context.read("$[?(false)]")
        } else {
            // The filter's =~ matches the whole Type, so ".*" lets each entry act as a prefix.
            val unsupportedJsonJobTypePrefixesRegex = "/(${prefixes.joinToString("|")}).*/"
            // Deep scan at any depth: Type must both look like a job type and start with one of the
            // remaining prefixes.
            context.read("$..[?(@.Type && @.Type =~ /Job:.*/" +
                    "&& @.Type =~ $unsupportedJsonJobTypePrefixesRegex)]")
        }
    }

    val count: Int
        get() = unsupportedJobs.count()

    fun migrateToDummyJobs() {
        unsupportedJobs.forEach {
            if (it is ObjectNode) {
                // Built before Type is overwritten and fields are removed, so the appended JSON
                // holds the job as it was.
                val newDescription = appendOriginalJobJsonToDescription(it)
                it.put("Description", newDescription)
                it.put("Type", "Job:Dummy")
                it.put("RunAs", "DUMMYUSR")
            }
            removeUnknownFields(it)
        }
    }

    private fun appendOriginalJobJsonToDescription(job: JsonNode): String {
        val originalDescription = job.get("Description")?.textValue() ?: ""
        // Line breaks become a literal backslash-n so the JSON fits on one line; the result is cut
        // to 4000 characters, which can cut the JSON short.
        val originalJobJson = job.toPrettyString().replace("\\r?\\n".toRegex(), "\\\\n")
        val descriptionWithAppendedJson = originalDescription + "\\n" + originalJobJson
        return descriptionWithAppendedJson.take(4000)
    }

    private fun removeUnknownFields(job: JsonNode) {
        if (job is ObjectNode) {
            val fieldNamesIterator = job.fields()
            while (fieldNamesIterator.hasNext()) {
                val (fieldName, value) = fieldNamesIterator.next()
                if (shouldRemoveField(fieldName, value)) {
                    // Removing through the iterator avoids changing the object while its fields
                    // are being walked.
                    fieldNamesIterator.remove()
                }
            }
        }
    }

    /**
     * A field goes only if its name is not listed and its value is not a child of a kept type,
     * e.g. "Host":"x" goes but an object with Type "Notify..." stays.
     */
    private fun shouldRemoveField(fieldName: String, value: JsonNode) =
        isNotDummyJobSupportedAttribute(fieldName) && isNotDummyJobSupportedTypes(value)

    private fun isNotDummyJobSupportedAttribute(fieldName: String) = !arrayOf(
        "Type",
        "SubApplication",
        "Priority",
        "EndFolder",
        "Confirm",
        "CreatedBy",
        "Critical",
        "Description",
        "RunAs",
        "Application",
        "Variables",
        "DocumentationFile",
        "When",
        "Output",
        "Name",
        "Rerun"
    ).contains(fieldName)

    private fun isNotDummyJobSupportedTypes(node: JsonNode) = !listOf(
        "Notify",
        "Resource",
        "If",
        "WaitForEvents",
        "AddEvents"
    ).any { node.get("Type")?.textValue()?.startsWith(it) ?: false }

}
