/*
 * Prints the contents of an exported package as tables: the package info file, then the
 * Control-M/EM exported folders, corrupted objects and AI plugins, then per Control-M/Server the
 * counts that import would deploy. The package is unpacked under tmp/package-show and read through
 * one PackageReader. The EM part may be a nested archive, which is unpacked separately under
 * tmp/package-show-em. Exceptions go to handleExceptions; otherwise the status is 0.
 */
package com.zaldetra.ctmconvert.onemigrate.commands

import com.zaldetra.ctmconvert.onemigrate.IntegrationFactoryPlugins
import com.zaldetra.ctmconvert.onemigrate.PackageReader
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsShow
import com.zaldetra.ctmconvert.onemigrate.compositePrinter
import com.zaldetra.ctmconvert.onemigrate.handleExceptions
import com.zaldetra.ctmconvert.onemigrate.helpShow
import com.zaldetra.ctmconvert.onemigrate.printHelp
import com.zaldetra.ctmconvert.onemigrate.printHelpTable
import com.zaldetra.ctmconvert.onemigrate.unpackTarGz
import java.nio.file.Paths
import kotlin.io.path.exists
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.readLines

class Show {
    companion object {
        /** Prints what an exported package holds. */
        fun show(args: Array<String>): Int = handleExceptions {
            printHelp(args, ::helpShow)
            val arguments = ArgumentsShow.parse(args, compositePrinter)
            val tempDir = Paths.get("tmp")
            // A missing or broken package throws here, which handleExceptions reports with status 1.
            val packageDir = unpackTarGz(Paths.get(arguments.packagePath), tempDir.resolve("package-show"))
            val reader = PackageReader(packageDir)

            val metadata = packageDir.resolve(Export.INFO_FILE)
            if (metadata.exists()) {
                // Blank lines are dropped, and each line is split at the first run of two or more
                // spaces into at most two cells. For example, "Tool   ctm" gives ["Tool", "ctm"],
                // while "made by tool" stays a single cell.
                printHelpTable("Package", metadata.readLines().filter { it.isNotBlank() }.map { it.trim().split(Regex("\\s{2,}"), 2) })
            }

            val emExport = packageDir.resolve("em").resolve("EMExportForSaaS.tar.gz")
            // When the EM export is a nested archive, its data directory is read; otherwise the
            // package's em directory is read as is.
            val emData = if (emExport.exists()) {
                unpackTarGz(emExport, tempDir.resolve("package-show-em")).resolve("EMExportForSaaS").resolve("data")
            } else packageDir.resolve("em")
            // Folder counts per server come first, then corrupted objects, then AI plugin files;
            // the last two have an empty Count cell.
            printHelpTable(
                "Control-M/EM",
                PackageReader.emExportedFolders(emData).map { (server, folders) -> listOf("Folders", server, folders.toString()) } +
                    PackageReader.emCorruptedObjects(emData).map { listOf("Corrupted", it, "") } +
                    reader.readAiPluginsFiles().map { listOf("AI Plugin", it.name, "") },
                listOf("Entity", "Name", "Count")
            )

            // Sorted names give a stable server order; without a servers directory the table is
            // empty.
            val servers = packageDir.resolve("servers").let { if (it.exists()) it.listDirectoryEntries().map { s -> s.name }.sorted() else emptyList() }
            // Each server adds its fixed entity counts, one row per local connection profile
            // agent, one row per Integration Factory plugin, then the two Yes/No rows.
            printHelpTable("Control-M/Servers", servers.flatMap { serverRows(reader, it) }, listOf("Server", "Entity", "Count"))
            0
        }

        /** What import would deploy for the server, and the state of its folder. */
        private fun serverRows(reader: PackageReader, server: String): List<List<String>> =
            (listOf(
                "Server Settings" to reader.readServerSettings(server).size,
                "Notification Destinations" to reader.readNotificationDestinations(server).sumOf { it.second.size },
                "Pool Variables" to reader.readPoolVariables(server).size,
                "Global Variables" to reader.readGlobalVariables(server).size,
                "Resources" to reader.readResources(server).size,
                "Host Groups" to reader.readHostGroups(server).size,
                "Active Workload Policies" to reader.readActiveWorkLoadPolicies(server).size,
            ) + reader.readLocalConnectionProfileNames(server).map { (agent, profiles) -> "Local Connection Profiles ($agent)" to profiles.size } +
                IntegrationFactoryPlugins.all.map { "${it.displayName} Integration Factory Folders" to reader.readIntegrationFactoryMigrationResults(server, it).size }
                ).map { (entity, count) -> listOf(server, entity, count.toString()) } +
                listOf(
                    listOf(server, "Control-M/Server Export", if (reader.isServerExportExists(server)) "Yes" else "No"),
                    listOf(server, "Empty Server Folder", if (reader.isServerFolderEmpty(server)) "Yes" else "No"),
                )
    }
}
