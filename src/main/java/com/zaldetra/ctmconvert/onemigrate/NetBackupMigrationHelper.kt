/*
 * Migrates one server's NetBackup jobs by running an external migration tool once per folder and
 * reporting the results as job counts. migrateNetBackupJobs reads BACKUP-type jobs from the EM
 * database and groups them by folder. It passes each distinct folder to runIFMigrationTool, which
 * exports the folder through the AAPI client, writes the tool's input and config files, and
 * records whether the tool exited with 0. buildNetBackupResultEntries turns those per-folder flags
 * into job counts.
 */
package com.zaldetra.ctmconvert.onemigrate

import arrow.core.Either
import arrow.core.getOrElse
import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.CompositePrinter
import com.zaldetra.ctmconvert.ConsolePrinter
import com.zaldetra.ctmconvert.JsonUtils
import com.zaldetra.ctmconvert.LoggerPrinter
import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.onemigrate.logger as mainLogger
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobsWithApplicationType
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.put

internal const val NETBACKUP_APPL_TYPE = "BACKUP"
internal const val NETBACKUP_JOB_TYPE = "Job:NetBackup"
internal const val NETBACKUP_MIGRATION_CONFIG_FILE = "migration_configuration_file.json"
internal const val NETBACKUP_MIGRATION_TOOL_RUN_DIR = "migration_tool_run"
internal const val NETBACKUP_TOOL_DISPLAY_NAME = "Control-M for NetBackup Plug-in Migration Tool"

internal fun migrateNetBackupJobs(
    serverName: String,
    aapiClient: AAPIClient,
    emDatabase: EmDatabase,
    outputBaseDir: Path,
    logger: CommonLogger,
    printer: Printer = CompositePrinter(ConsolePrinter, LoggerPrinter(mainLogger)),
    toolRunner: (String, List<String>, String) -> ExternalToolResult = { exe, args, _ ->
        runExternalTool(exe, args)
    }
): List<ResultEntry> {
    // A database error yields a FAILED entry, as the jobs could not be read.
    val jobsList =
        emDatabase
            .getJobNamesByApplicationType(serverName, NETBACKUP_APPL_TYPE)
            .getOrElse { return listOf(ResultEntry(serverName, "NetBackup Jobs", 0, ResultStatusEnum.FAILED)) }
    // With no jobs, no directories are created, the tool never runs and the caller gets no
    // entries.
    if (jobsList.isEmpty()) return emptyList()
    val netBackupOutputDir = Files.createDirectories(netBackupDir(outputBaseDir))
    // The tableName serves as the folder name; distinct stops a folder from being run twice, and
    // sorting fixes the run order.
    val distinctFolders = jobsList.map { it.tableName }.distinct().sorted()
    // Only the executable is used, because a config is generated for each folder.
    val (exe, _) = resolveNetBackupToolPaths()
    printer.print("[$serverName] Running $NETBACKUP_TOOL_DISPLAY_NAME")
    val folderSuccess =
        runIFMigrationTool(distinctFolders, netBackupOutputDir, aapiClient, serverName, logger, toolRunner, exe)
    // folderSuccess cannot be empty here, since jobsList is not, so the OK message needs every
    // folder to succeed.
    if (folderSuccess.values.all { it })
        printer.print("[$serverName] $NETBACKUP_TOOL_DISPLAY_NAME ended OK")
    else
        printer.error("[$serverName] $NETBACKUP_TOOL_DISPLAY_NAME failed")
    return buildNetBackupResultEntries(serverName, jobsList, folderSuccess)
}

private fun runIFMigrationTool(
    distinctFolders: List<String>,
    netBackupOutputDir: Path,
    aapiClient: AAPIClient,
    serverName: String,
    logger: CommonLogger,
    toolRunner: (String, List<String>, String) -> ExternalToolResult,
    exe: String
): Map<String, Boolean> =
    distinctFolders.associate { folderName ->
        val (toolRunDir, inputFile, outputFile) =
            createFilesAndDirectoriesFor(netBackupOutputDir, folderName)
        val exportResult =
            aapiClient.getFoldersWithSpecifiedFilter(serverName, folderName, true, "json")
        folderName to
            if (exportResult is Either.Left) {
                logger.error("Failed to export folder $folderName for NetBackup migration on $serverName")
                false
            } else {
                inputFile.writeText(JsonUtils.prettifyJson(exportResult.getOrElse { "{}" }))
                val configFile = toolRunDir.resolve(NETBACKUP_MIGRATION_CONFIG_FILE)
                configFile.writeText(buildNetBackupMigrationConfig())
                // The third argument is only a description, and the default runner drops it.
                val result =
                    toolRunner(
                        exe,
                        listOf("-i",
                            inputFile.toAbsolutePath().toString(),
                            "-c",
                            configFile.toAbsolutePath().toString(),
                            "-o",
                            outputFile.toAbsolutePath().toString()),
                        "NetBackup migration for folder $folderName",
                    )
                logger.info(result.output)
                // Any non-zero exit marks the folder failed, including the 1 the default runner
                // returns for a missing executable or an exception.
                result.exitCode == 0
            }
    }

/**
 * Returns the run directory, the input path and the output path, in that order; the output file
 * sits beside migration_tool_run rather than inside it.
 */
private fun createFilesAndDirectoriesFor(
    netBackupOutputDir: Path,
    folderName: String
): Triple<Path, Path, Path> {
    val folderDir = Files.createDirectories(netBackupOutputDir.resolve(folderName))
    val toolRunDir = Files.createDirectories(folderDir.resolve(NETBACKUP_MIGRATION_TOOL_RUN_DIR))
    val inputFile = toolRunDir.resolve("input.json")
    val outputFile = folderDir.resolve("$folderName.json")
    return Triple(toolRunDir, inputFile, outputFile)
}

private fun buildNetBackupResultEntries(
    serverName: String,
    jobsList: List<JobsWithApplicationType>,
    folderSuccess: Map<String, Boolean>
): List<ResultEntry> {
    // Counts jobs, not folders, and a folder missing from the map counts as failed. With 3 jobs in
    // succeeded folder A and 2 in failed folder B, this gives 3 successes and 2 failures.
    val successJobCount = jobsList.count { folderSuccess[it.tableName] == true }
    val failedJobCount = jobsList.size - successJobCount
    return buildList {
        // Zero counts are left out, so the list holds one or two entries.
        if (successJobCount > 0) add(
            ResultEntry(serverName, "NetBackup Jobs", successJobCount, ResultStatusEnum.SUCCESS)
        )
        if (failedJobCount > 0) add(
            ResultEntry(serverName, "NetBackup Jobs", failedJobCount, ResultStatusEnum.FAILED)
        )
    }
}

/**
 * Produces a one-element array such as
 * [{"Type":"Job:NetBackup","ConnectionProfile":"{*:*}","Host":"{*:*}"}].
 */
internal fun buildNetBackupMigrationConfig(): String =
    buildJsonArray {
        addJsonObject {
            put(
                "Type",
                NETBACKUP_JOB_TYPE
            )
            put("ConnectionProfile", "{*:*}")
            put("Host", "{*:*}")
        }
    }.toString()
