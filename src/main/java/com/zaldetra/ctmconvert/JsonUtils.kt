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
    fun replaceAllInvalidControl(json: String): String = TODO("The export command, end to end (J3)")
}

/** Global variables of a Control-M/Server as export saves them and import reads them back. */
class GlobalVariablesSetData(val ctmParameters: GlobalVariablesParameters?)

class GlobalVariablesParameters(val variablesNameValue: List<VariablesNameValue>?)

fun toGlobalVariables(json: String): GlobalVariablesSetData = TODO("The import command, end to end, all modes (J6)")

fun toVariables(json: String): List<Map<String, String>> = TODO("The import command, end to end, all modes (J6)")
