/*
 * Turns each server's integration factory migration results into Control-M workspaces, one
 * workspace per folder. For every plugin, the folder JSON files are read from the package, run
 * through the plugin-aware folder preparer, then through a pass that gives jobs a default host,
 * written to a temporary file and uploaded with addWorkspace under a sanitized name. Each upload
 * yields the folder name paired with the API's Either result. Results are grouped by plugin, and
 * plugins with no result files are left out.
 */
package com.zaldetra.ctmconvert.onemigrate

import arrow.core.Either
import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.JsonUtils
import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.migration.workspace.IntegrationFactoryWorkspaceFolderPreparer
import com.zaldetra.ctmconvert.migration.workspace.WorkspaceFolderPrepOptions
import com.zaldetra.ctmconvert.yellow
import io.swagger.client.model.WorkspaceCreateSuccessData
import kotlin.io.path.deleteIfExists
import kotlin.io.path.name
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

const val INTEGRATION_FACTORY_WORKSPACE_NAME_PREFIX = "SaaS Migration"

const val INTEGRATION_FACTORY_WORKSPACE_DEFAULT_HOST = "DEFAULT_HOST"

fun applyDefaultHostToJobDefinitions(folderJson: String): String {
    // Invalid JSON makes parseToJsonElement throw; the output is re-serialized and pretty-printed,
    // so formatting may differ from the input even when no host changes.
    val root = Json.parseToJsonElement(folderJson)
    val updated = applyDefaultHostToJobs(root)
    return JsonUtils.prettifyJson(updated.toString())
}

// Recursively gives every job ("Job:*" type) a default host where its Host is missing or blank.
fun applyDefaultHostToJobs(element: JsonElement): JsonElement = when (element) {
    is JsonObject -> {
        // When "Type" is present it must be a JSON primitive, because jsonPrimitive throws for
        // objects and arrays.
        val type = element["Type"]?.jsonPrimitive?.contentOrNull
        val isJob = type != null && type.startsWith("Job:")
        buildJsonObject {
            for ((key, value) in element) {
                // Children are rewritten first, so jobs nested anywhere under this object get
                // hosts too, and the original key order is kept.
                val valueChild = applyDefaultHostToJobs(value)
                // For example, {"Type":"Job:Command","Host":" "} becomes
                // {"Type":"Job:Command","Host":"DEFAULT_HOST"}, while a blank Host on an object
                // whose Type does not start with "Job:" stays as it is.
                if (key == "Host" && isJob && (valueChild.isBlankHost())) {
                    put(key, JsonPrimitive(INTEGRATION_FACTORY_WORKSPACE_DEFAULT_HOST))
                } else {
                    put(key, valueChild)
                }
            }
            // A job with no Host key gets one added after all of its existing keys.
            if (isJob && !element.containsKey("Host")) {
                put("Host", JsonPrimitive(INTEGRATION_FACTORY_WORKSPACE_DEFAULT_HOST))
            }
        }
    }
    is JsonArray -> JsonArray(element.map { applyDefaultHostToJobs(it) })
    else -> element
}

/**
 * JSON null, empty strings and whitespace-only strings count as blank, while numbers, booleans,
 * objects and arrays never do.
 */
private fun JsonElement.isBlankHost(): Boolean = when (this) {
    is JsonNull -> true
    is JsonPrimitive -> {
        val content = contentOrNull
        content == null || content.isBlank()
    }
    else -> false
}

fun prepareIntegrationFactoryFolderForWorkspace(folderJson: String, saasCtmServerName: String, plugin: IntegrationFactoryPlugin): String =
    IntegrationFactoryWorkspaceFolderPreparer.prepare(
        folderJson,
        WorkspaceFolderPrepOptions(saasCtmServerName, plugin.preservedJsonTypePrefixes),
    )

fun integrationFactoryWorkspaceName(serverName: String, folderName: String): String {
    // For example, server "ctm1" and folder "A/B.x" give "SaaS Migration-ctm1-A_B_x": any
    // character other than a letter, digit, underscore, hyphen or space becomes "_", and the
    // result is cut to 100 characters.
    val sanitized = "$INTEGRATION_FACTORY_WORKSPACE_NAME_PREFIX-$serverName-$folderName"
        .replace(Regex("[^A-Za-z0-9_\\- ]"), "_")
        .take(100)
    return sanitized.ifEmpty { "$INTEGRATION_FACTORY_WORKSPACE_NAME_PREFIX-workspace" }
}

fun deployIntegrationFactoryFoldersToWorkspace(
    packageReader: PackageReader,
    serverName: String,
    apiClient: AAPIClient,
    plugin: IntegrationFactoryPlugin,
    printer: Printer = compositePrinter,
): List<Pair<String, Either<ApiFailure, WorkspaceCreateSuccessData>>> {
    val folderJsonFiles = packageReader.readIntegrationFactoryMigrationResults(serverName, plugin)
    // With no result files, nothing is printed and an empty list is returned, so the caller can
    // drop this plugin.
    if (folderJsonFiles.isEmpty()) return emptyList()
    printer.print("[$serverName] Loading ${plugin.displayName} integration factory folders to ${yellow("workspace")}")
    return folderJsonFiles.map { folderJsonPath ->
        val folderName = folderJsonPath.parent.name
        val workspaceName = integrationFactoryWorkspaceName(serverName, folderName)
        val migratedJson = prepareIntegrationFactoryFolderForWorkspace(folderJsonPath.readText(), serverName, plugin)
        val preparedJson = applyDefaultHostToJobDefinitions(migratedJson)
        // Each folder gets its own temp file, so several uploads never share content; it is
        // deleted once uploaded.
        val contentFile = kotlin.io.path.createTempFile("if_ws_", ".json")
        contentFile.writeText(preparedJson)
        // The temporary file is deleted by also once addWorkspace has returned, whether the Either
        // holds a failure or a success.
        folderName to apiClient.addWorkspace(
            workspaceName = workspaceName,
            workspaceContentFile = contentFile.toFile(),
            description = "Integration factory migration (${plugin.displayName}) folder $folderName",
        ).also { contentFile.deleteIfExists() }
    }
}

fun deployIntegrationFactoryWorkspacesForServer(
    packageReader: PackageReader,
    serverName: String,
    apiClient: AAPIClient,
    printer: Printer = compositePrinter,
): List<Pair<IntegrationFactoryPlugin, List<Pair<String, Either<ApiFailure, WorkspaceCreateSuccessData>>>>> =
    IntegrationFactoryPlugins.all.mapNotNull { plugin ->
        val results = deployIntegrationFactoryFoldersToWorkspace(packageReader, serverName, apiClient, plugin, printer)
        // A plugin whose folder list is empty is dropped, so only plugins that had files to upload
        // appear in the result.
        if (results.isEmpty()) null else plugin to results
    }
