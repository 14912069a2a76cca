package com.zaldetra.ctmconvert.json

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.JsonPath
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.RegularFolderAdapter.AUTOMATIC_ORDER_METHOD_JSON
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.RegularFolderAdapter.MANUAL_ORDER_METHOD_JSON

/**
 * Folder definitions in the Automation API JSON format ({folder: definition} or the array format
 * [{folder: definition}, ...]), changed in place by the migration steps.
 */
class Folders(json: String) {
    private val context = JsonPath.using(Configuration.builder().jsonProvider(JacksonJsonNodeJsonProvider()).build()).parse(json)
    private val root: JsonNode = context.json()
    /** The objects that hold the folders by name. */
    private val holders = (if (root is ArrayNode) root.toList() else listOf(root)).filterIsInstance<ObjectNode>()

    fun json(): String = root.toPrettyString()

    /** Answers how many jobs became dummy jobs. */
    fun migrateUnsupportedJobsToDummy(preservedJsonTypePrefixes: Set<String> = emptySet()): Int =
        UnsupportedJobs(context, preservedJsonTypePrefixes).run { count.also { migrateToDummyJobs() } }

    /** Deletes the file transfer jobs that transfer nothing; answers their names. */
    fun removeEmptyFileTransfers(): List<String> =
        jobs("Job:FileTransfer").filter { it.node["FileTransfers"]?.isEmpty ?: true }.map { it.parent.remove(it.name); it.name }

    /**
     * In a folder with rule-based calendars, a job whose When uses none of them is given the folder's
     * ("USE PARENT"); answers how many jobs.
     */
    fun fixJobWithoutRbc(): Int = jobs("Job:").filter { (parent, _, job) ->
        parent.has(RBC) && job["When"] is ObjectNode && !job["When"].has(RBC)
    }.onEach { (it.node["When"] as ObjectNode).putObject(RBC).putArray("Included").add("USE PARENT") }.size

    /** Every folder runs on the Control-M/Server. */
    fun setControl_m_server(serverName: String) =
        holders.flatMap { it.elements().asSequence() }.forEach { (it as? ObjectNode)?.put("ControlmServer", serverName) }

    /** How many objects, at any depth, have the attribute. */
    fun getAttributeCount(attribute: String): Int = entries().count { it.node.has(attribute) }

    /** The prefix goes before each folder's order method that names a user daily; answers how many. */
    fun migrateRunMethod(prefix: String): Int = entries().filter { (_, _, folder) ->
        folder.path("OrderMethod").asText().let {
            it.isNotBlank() && !it.startsWith(prefix) && it != AUTOMATIC_ORDER_METHOD_JSON && it != MANUAL_ORDER_METHOD_JSON
        }
    }.onEach { it.node.put("OrderMethod", prefix + it.node["OrderMethod"].asText()) }.size

    /** Each Remedy action becomes a notification to the alert window with the Remedy summary; answers how many. */
    fun modifyRemedyActions(): Int = entries().filter { it.node.type() == "Action:Remedy" }.onEach { (parent, name, remedy) ->
        parent.putObject(name).put("Type", "Action:Notify").put("Destination", "Alerts").put("Message", remedy.path("Summary").asText())
    }.size

    /** Answers how many address fields of the mail actions had blanks. */
    fun removeBlanksFromMailAddressFields(): Int = entries().filter { it.node.type() == "Action:Mail" }.sumOf { (_, _, mail) ->
        listOf("To", "CC", "BCC").count { field ->
            val address = mail.path(field).asText()
            address.contains(BLANK).also { if (it) mail.put(field, address.replace(BLANK, "")) }
        }
    }

    /** Copy and move transfers without a destination get this one. */
    fun addDefaultDestinationForAllJobsForCopyAndMove(destination: String) =
        jobs("Job:FileTransfer").flatMap { it.node.path("FileTransfers") }.filterIsInstance<ObjectNode>()
            .filter { it.path("TransferOption").asText() in setOf("Copy", "Move") && it.path("Dest").asText().isBlank() }
            .forEach { it.put("Dest", destination) }

    /** An object of the definitions, the object holding it and its name there. */
    private data class Entry(val parent: ObjectNode, val name: String, val node: ObjectNode)

    /** Every object of the definitions at any depth (not inside arrays), parents before children. */
    private fun entries(): List<Entry> = holders.flatMap { entries(it) }

    private fun entries(node: ObjectNode): List<Entry> = node.fields().asSequence().toList().flatMap { (name, child) ->
        if (child is ObjectNode) listOf(Entry(node, name, child)) + entries(child) else emptyList()
    }

    private fun jobs(typePrefix: String) = entries().filter { it.node.type().startsWith(typePrefix) }

    private fun JsonNode.type() = path("Type").asText()

    private companion object {
        const val RBC = "RuleBasedCalendars"
        val BLANK = Regex("\\s")
    }
}
