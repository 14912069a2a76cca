package com.zaldetra.ctmconvert

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import io.swagger.client.model.VariablesNameValue

private val mapper = ObjectMapper()

/** Pretty-printed JSON of a model or a list of models. */
fun Any.json(): String = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(this)

object JsonUtils {
    fun prettifyJson(json: String): String = mapper.readTree(json).json()

    /** The fields of every object added to the base object, a later object winning on a repeated key. */
    fun mergeJsonObjects(base: String, objects: List<String>): String {
        val merged = mapper.readTree(base) as ObjectNode
        objects.forEach { merged.setAll<ObjectNode>(mapper.readTree(it) as ObjectNode) }
        return merged.json()
    }
}

object JsonClassValidator {
    /** Escapes the control characters that JSON strings cannot hold as they are. */
    fun replaceAllInvalidControl(json: String): String =
        json.replace(Regex("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]")) { "\\u%04x".format(it.value[0].code) }
}

/** Global variables of a Control-M/Server as export saves them and import reads them back. */
class GlobalVariablesSetData(val ctmParameters: GlobalVariablesParameters?)

/** ctm: the Control-M/Server the variables belong to. */
class GlobalVariablesParameters(val variablesNameValue: List<VariablesNameValue>?, val ctm: String? = null)

/** Reads global_variables.json: {"ctmParameters": {"variablesNameValue": [{"variableName", "variableValue"}], "ctm"}} or {}. */
fun toGlobalVariables(json: String): GlobalVariablesSetData = GlobalVariablesSetData(
    mapper.readTree(json)["ctmParameters"]?.let { parameters ->
        GlobalVariablesParameters(parameters["variablesNameValue"]?.map {
            VariablesNameValue().apply { variableName = it["variableName"].asText(); variableValue = it["variableValue"].asText() }
        })
    }
)

/** Reads pool_variables.json: {"variables": [{name: value}, ...]} or {}. */
fun toVariables(json: String): List<Map<String, String>> =
    mapper.readTree(json)["variables"]?.map { variable -> variable.fields().asSequence().associate { it.key to it.value.asText() } }.orEmpty()
