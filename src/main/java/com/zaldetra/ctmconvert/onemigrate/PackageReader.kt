/*
 * Reads a migration package from disk and turns its per-server JSON files into client model
 * objects, lists and maps for the conversion. Each instance method resolves `servers/<serverName>`
 * under the package folder and reads one named file there through the shared JSON helpers. A
 * missing file counts as an empty object or array rather than as an error. The companion works
 * without an instance: it checks `.exp` export files for objects with too few rows and counts
 * active folder tables per server from `folder_definitions.txt`.
 */
package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.ParametersSupportedBySaaS
import com.zaldetra.ctmconvert.extensions.isNotEmptyDirectory
import com.zaldetra.ctmconvert.toGlobalVariables
import com.zaldetra.ctmconvert.toVariables
import io.swagger.client.model.ResourceObj
import io.swagger.client.model.RunAsUserData
import io.swagger.client.model.ShoutDestination
import io.swagger.client.model.VariablesNameValue
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.nameWithoutExtension
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class PackageReader(val packageDir: Path) {

    /**
     * Static checks over an EM data folder; they take the folder as an argument and need no
     * package directory.
     */
    companion object {

        /**
         * Fields in a `folder_definitions.txt` row are split on this literal pipe; `split` with a
         * String argument does not treat it as a regex.
         */
        private const val FIELD_SEPARATOR = "|"

        /**
         * Returns one message per short object across all `.exp` files in the folder; a missing
         * folder gives an empty list rather than an error.
         */
        fun emCorruptedObjects(emDataFolder: Path): List<String> {
            if (!emDataFolder.isDirectory()) {
                return emptyList()
            }
            return emDataFolder.listDirectoryEntries()
                .filter { it.isRegularFile() }
                .filter { it.name.endsWith(".exp") }
                .flatMap { expFile ->
                    corruptedObjectsInExpFile(expFile).map {
                        "${expFile.name} file has corrupted object - $it"
                    }
                }
        }

        private fun corruptedObjectsInExpFile(expFile: Path): List<String> {
            // Only the header before the first row starting with "DATA :" is kept; each header
            // row's second and third blank-separated tokens give an object name and its expected
            // row count.
            val objectsExpected = expFile.toFile().useLines(charset = Charsets.UTF_8) {
                it.takeWhile { row ->
                    !row.startsWith("DATA :")
                }.toList()
            }
                .filter {
                    it.startsWith("")
                }.mapNotNull {
                    val info = it.split(" ").filter { it.isNotBlank() }
                    // Header rows with fewer than three tokens carry no count and are dropped; a
                    // duplicate name keeps the count of its last row after `toMap`.
                    if (info.size < 3) {
                        // not supported info
                        null
                    } else {
                        // `toInt` throws NumberFormatException when the third token is not a whole
                        // number, which aborts the whole check.
                        info[1].trim() to info[2].trim().toInt()
                    }
                }.toMap()
            // One counter per expected name, all starting at zero, so names with no rows at all
            // are still reported.
            val objectsActual = objectsExpected.keys.associateWith { AtomicInteger(0) }
            // The file is read a second time from the top, so header rows that start with a name
            // are counted too.
            expFile.toFile().useLines(charset = Charsets.UTF_8) {
                it.forEach { row ->
                    val name = objectsExpected.keys.firstOrNull { row.startsWith(it) } ?: ""
                    objectsActual[name]?.incrementAndGet()
                }
            }
            // Only shortfalls are reported, never surplus rows; for example, expected 5 and
            // counted 3 gives "name missed 2 rows".
            return objectsActual.filter { (key, value) ->
                value.get() < objectsExpected[key]!!
            }.map { (key, value) ->
                "$key missed ${objectsExpected[key]!! - value.get()} rows"
            }
        }

        /**
         * Counts active tables per server name; without `folder_definitions.txt` it returns an
         * empty map.
         */
        fun emExportedFolders(emDataFolder: Path): Map<String, Int> {
            val defFile = emDataFolder.resolve("folder_definitions.txt")
            if (Files.notExists(defFile)) {
                return emptyMap()
            }
            return defFile.toFile().useLines(charset = Charsets.UTF_8) {
                it.filter { row ->
                    row.startsWith("")
                }.fold(mutableMapOf<String, Int>()) { acc, row ->
                    val fields = row.split(FIELD_SEPARATOR)
                    // Rows that are too short or not flagged active are skipped and add nothing to
                    // any server.
                    if (fields.isActiveTable()) {
                        // The third field is the server name; trimming merges rows that differ
                        // only by padding around it.
                        val serverName = fields[2].trim()
                        acc[serverName] = acc.getOrDefault(serverName, 0) + 1
                    }
                    acc
                }
            }
        }

        /**
         * The 13th field (index 12) must be exactly "Y", so a row with 12 fields, or with "y" or "
         * Y", is not active.
         */
        private fun List<String>.isActiveTable(): Boolean {
            return size >= 13 && this[12] == "Y"
        }
    }

    /**
     * Every per-server reader resolves under this folder: `<package>/servers/<serverName>`.
     */
    private val serversDir = packageDir.resolve("servers")

    fun readHostGroups(serverName: String): Map<String, String> {
        val path = serversDir.resolve(serverName)
        // Maps each host group name to its whole JSON object text; a missing name becomes an empty
        // key, and with duplicate names the last entry wins.
        return readJsonArray(path, "hostgroups.json").associate {
            val key = it["hostgroup"]?.jsonPrimitive?.content.orEmpty()
            key to it.toString()
        }
    }

    fun readResources(serverName: String): List<ResourceObj> {
        val path = serversDir.resolve(serverName)
        return readJsonArray(path, "resources.json").map {
            ResourceObj().apply {
                name = it["name"]?.jsonPrimitive?.content
                // A missing "max" stays null, but a non-integer value throws
                // NumberFormatException.
                max = it["max"]?.jsonPrimitive?.content?.toInt()
            }
        }
    }

    fun readGlobalVariables(serverName: String): List<VariablesNameValue> {
        val path = serversDir.resolve(serverName)
        // A missing file yields an empty list whenever the parsed result has no parameters.
        return toGlobalVariables(
            readJsonAsString(path, "global_variables.json")
        ).ctmParameters?.variablesNameValue ?: emptyList()
    }

    fun readPoolVariables(serverName: String): List<Map<String, String>> {
        val path = serversDir.resolve(serverName)
        return toVariables(
            readJsonAsString(path, "pool_variables.json")
        )
    }

    fun readActiveWorkLoadPolicies(serverName: String): List<String> {
        val path = serversDir.resolve(serverName)
        // Keeps the names of policies whose state is exactly "Active"; entries without a name are
        // dropped.
        return readJsonArray(path, "workload_policies.json").mapNotNull {
            val state = it["state"]?.jsonPrimitive?.content.orEmpty()
            if (state == "Active") {
                it["name"]?.jsonPrimitive?.content
            } else {
                null
            }
        }
    }

    fun readNotificationDestinations(serverName: String): List<Pair<String, List<ShoutDestination>>> {
        val path = serversDir.resolve(serverName)
        val notificationDestinations =
            Json.parseToJsonElement(
                readJsonAsString(path, "notification_destination.json")
            ).jsonObject
        // Pairs each list name with its destinations; a list without "shoutDestinations" gets an
        // empty list.
        return notificationDestinations["shoutDestinationLists"]
            ?.jsonArray.orEmpty().map { it.jsonObject }.map { shoutDestList ->
                val name = shoutDestList["name"]?.jsonPrimitive?.content.orEmpty()
                name to (
                    shoutDestList["shoutDestinations"]?.jsonArray?.map { it.jsonObject }?.mapNotNull { shoutDest ->
                        val destination = ShoutDestination().apply {
                            this.name = shoutDest["name"]?.jsonPrimitive?.content
                            address = shoutDest["address"]?.jsonPrimitive?.content
                            this.destination = shoutDest["destination"]?.jsonPrimitive?.content
                            value = shoutDest["value"]?.jsonPrimitive?.content
                        }
                        // Here `name` is the enclosing list's name, not the destination's. Only in
                        // the "SYSTEM" list are the "IOALOG" and empty-named destinations dropped.
                        if (name == "SYSTEM" &&
                            (destination.name == "IOALOG" || destination.name == "")
                        ) {
                            null
                        } else {
                            destination
                        }
                    } ?: emptyList())
            }
    }

    fun readActiveNotificationDestinationName(serverName: String): String {
        val path = serversDir.resolve(serverName)
        val name =
            Json.parseToJsonElement(
                readJsonAsString(path, "notification_destination.json")
            ).jsonObject["activeListName"]?.jsonPrimitive?.content.orEmpty()
        // The "SYSTEM" list is reported as an empty name, just like a missing "activeListName".
        return if (name != "SYSTEM") {
            name
        } else {
            ""
        }
    }

    fun readServerSettings(serverName: String): List<Pair<String, String>> {
        val path = serversDir.resolve(serverName)
        // Entries with blank values are dropped first; the rest survive only when
        // `isNonDefaultSaaSValue` accepts them.
        return readJsonArray(path, "server_settings.json").map {
            val name = it["name"]?.jsonPrimitive?.content.orEmpty()
            val value = it["value"]?.jsonPrimitive?.content.orEmpty()
            name to value
        }.filter {
            it.second.isNotBlank()
        }.filter {
            isNonDefaultSaaSValue(it, ParametersSupportedBySaaS().parameters)
        }
    }

    private fun isNonDefaultSaaSValue(
        pair: Pair<String, String>,
        supportedSaasParameters: List<ParametersSupportedBySaaS.Parameter>
    ): Boolean {
        // True only when the setting's name matches a supported parameter and its value is not one
        // of that parameter's SaaS defaults; unknown names are always rejected.
        return supportedSaasParameters.any { saasParameter ->
            pair.first == saasParameter.name &&
                pair.second.isNotBlank() && !saasParameter.defaultSaasValues.contains(pair.second)
        }
    }

    /**
     * Sorting by file name gives a stable order, since directory listings have none.
     */
    fun readAiPluginsFiles(): List<Path> {
        val aiPluginDir = packageDir.resolve("em").resolve("ai_plugins")
        return if (aiPluginDir.isDirectory()) {
            aiPluginDir.listDirectoryEntries()
                .filter { it.isRegularFile() }
                .filter { it.name.endsWith(".ctmai") }
                .sortedBy { it.name }
        } else {
            emptyList()
        }
    }

    fun readIntegrationFactoryMigrationResults(
        serverName: String,
        plugin: IntegrationFactoryPlugin
    ) : List<Path> {
        val serverDir = serversDir.resolve(serverName)
        val pluginDir = integrationFactoryPluginDir(serverDir, plugin)
        if (!pluginDir.isDirectory()) {
            return emptyList()
        }
        // Each subfolder contributes the report named after it, for example `abc/abc.json`;
        // subfolders without that file are skipped.
        return pluginDir.listDirectoryEntries()
            .filter { it.isDirectory() }
            .mapNotNull { folderDir ->
                val report = folderDir.resolve("${folderDir.name}.json")
                if (report.isRegularFile()) {
                    report
                } else {
                    null
                }
            }
    }

    /**
     * Maps each JSON file's base name to the top-level keys of its object; a file whose content is
     * not a JSON object makes parsing throw.
     */
    fun readLocalConnectionProfileNames(serverName: String): Map<String, List<String>> {
        val lcpDir = serversDir.resolve(serverName).resolve("local_connection_profiles")
        if (!lcpDir.isDirectory()) {
            return emptyMap()
        }
        return lcpDir.listDirectoryEntries()
            .filter { it.isRegularFile() }
            .filter { it.name.endsWith(".json") }
            .associate { it.nameWithoutExtension to readLcpNames(lcpDir, it.name) }
    }

    fun isServerExportExists(serverName: String) : Boolean {
        return serversDir.resolve(serverName).resolve("CTMSExportForSaaS.tar.gz").exists()
    }

    fun isServerFolderEmpty(serverName: String) : Boolean
    {
        // True whenever `isNotEmptyDirectory` is false for the server folder.
        return !(serversDir.resolve(serverName)).isNotEmptyDirectory()
    }

    private fun readLcpNames(folder: Path, fileName: String): List<String> {
        val str = readJsonAsString(folder, fileName, "{}")
        return Json.parseToJsonElement(str).jsonObject.keys.toList()
    }

    fun readRunAsUsers(serverName: String): List<RunAsUserData> {
        val path = serversDir.resolve(serverName)
        // Entries missing "user" or "agent" keep null there; every entry gets the same fixed
        // password text.
        return readJsonArray(path, "runasusers_without_passwords.json").map { userObj ->
            RunAsUserData().apply {
                user = userObj["user"]?.jsonPrimitive?.content
                agent = userObj["agent"]?.jsonPrimitive?.content
                password = "password"
            }
        }
    }
}

/** The text of a JSON file of the folder, or the default when the file is missing. */
private fun readJsonAsString(folder: Path, fileName: String, default: String = "{}"): String =
    folder.resolve(fileName).let { if (it.isRegularFile()) it.toFile().readText() else default }

/** The objects of a JSON array file of the folder; none when the file is missing. */
private fun readJsonArray(folder: Path, fileName: String): List<JsonObject> =
    Json.parseToJsonElement(readJsonAsString(folder, fileName, "[]")).jsonArray.map { it.jsonObject }
