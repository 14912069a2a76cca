/*
 * Runs the export command: it parses the arguments, logs in to the Automation API, checks free
 * disk space, optionally qualifies the environment, runs the external EM export script and
 * validates its archive. It then writes Control-M AI plugin files and, for each selected Unix
 * server, one folder of JSON files built from the API data. Next it gathers each server's
 * Control-M/Server export archive, prompting on the console when none is found, and packs the
 * metadata file, the em folder and the servers folder into one tar.gz. The companion's
 * exportResults list is shared state. It is cleared at the start of each run, every save helper
 * appends rows to it, and the final results table is built from it, so those helpers must run only
 * after the clear.
 */
package com.zaldetra.ctmconvert.onemigrate.commands

import arrow.core.Either
import arrow.core.getOrElse

import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.DataExtractor
import com.zaldetra.ctmconvert.DateFormatter
import com.zaldetra.ctmconvert.IdlClient
import com.zaldetra.ctmconvert.JsonClassValidator
import com.zaldetra.ctmconvert.JsonUtils
import com.zaldetra.ctmconvert.LibMemSymConfFileReader
import com.zaldetra.ctmconvert.bold
import com.zaldetra.ctmconvert.json
import com.zaldetra.ctmconvert.libmemsymControlFile
import com.zaldetra.ctmconvert.makeGlobalVariablesSetData
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.readYesNoFromConsole
import com.zaldetra.ctmconvert.red
import com.zaldetra.ctmconvert.yellow
import com.zaldetra.ctmconvert.aapiclient.orDefault
import com.zaldetra.ctmconvert.databaseCommon.CtmAiPlugin
import com.zaldetra.ctmconvert.databaseCommon.orEmpty
import com.zaldetra.ctmconvert.extensions.createOrCleanUpDirectories
import com.zaldetra.ctmconvert.extensions.fullPathString
import com.zaldetra.ctmconvert.json.AgentLocalConnectionProfilesData
import com.zaldetra.ctmconvert.json.DetailedWorkloadPolicies
import com.zaldetra.ctmconvert.json.IAgentLocalConnectionProfiles
import com.zaldetra.ctmconvert.onemigrate.PackageReader
import com.zaldetra.ctmconvert.onemigrate.ResultEntry
import com.zaldetra.ctmconvert.onemigrate.ResultStatusEnum
import com.zaldetra.ctmconvert.onemigrate.TimeZoneScriptHelper
import com.zaldetra.ctmconvert.onemigrate.adjustPathToParentFolder
import com.zaldetra.ctmconvert.onemigrate.compositePrinter
import com.zaldetra.ctmconvert.onemigrate.exit
import com.zaldetra.ctmconvert.onemigrate.handleExceptions
import com.zaldetra.ctmconvert.onemigrate.helpExport
import com.zaldetra.ctmconvert.onemigrate.logger
import com.zaldetra.ctmconvert.onemigrate.migrateNetBackupJobs
import com.zaldetra.ctmconvert.onemigrate.packTarGz
import com.zaldetra.ctmconvert.onemigrate.printFileNotFound
import com.zaldetra.ctmconvert.onemigrate.printHelp
import com.zaldetra.ctmconvert.onemigrate.printHelpTable
import com.zaldetra.ctmconvert.onemigrate.runPythonScripts
import com.zaldetra.ctmconvert.onemigrate.scriptsEmExportPath
import com.zaldetra.ctmconvert.onemigrate.unpackTarGz
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsExport
import com.zaldetra.ctmconvert.onequalify.AapiArguments
import com.zaldetra.ctmconvert.onequalify.aapiClientLogin
import com.zaldetra.ctmconvert.qualifiction.qualifiers.adjustedToAgent
import com.zaldetra.ctmconvert.qualifiction.qualifiers.adjustedToAlert
import com.zaldetra.ctmconvert.qualifiction.qualifiers.removeValuesFromDestinations
import com.zaldetra.ctmconvert.qualifiction.qualifiers.unsupportedServerDestinations
import com.zaldetra.ctmconvert.qualifyUtils.Version
import com.google.common.annotations.VisibleForTesting

import io.swagger.client.model.KeyValue
import io.swagger.client.model.ShoutDestinationsListResponse
import io.swagger.client.model.Variables

import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.LocalDateTime
import java.util.Scanner

import kotlin.time.Duration.Companion.minutes
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.notExists
import kotlin.io.path.readLines
import kotlin.io.path.writeText

/**
 * All behaviour lives in the companion object, so callers use Export.export directly and the class
 * itself holds no instance state.
 */
@Suppress("TooManyFunctions")
class Export {

    companion object {

        /**
         * Process-wide list of result rows (server, entity, count, status). Rows from one run stay
         * here until the next call to export clears them, which lets the test accessor read them
         * after a run.
         */
        internal val exportResults = mutableListOf<ResultEntry>()
        /**
         * Key 3 is the zero-based index of the Status column in the header list passed to
         * printHelpTable, so only that column is passed through ResultStatusEnum's colouring
         * function.
         */
        private val resultsFormatingMap: Map<Int, (String) -> String> = mapOf(3 to ResultStatusEnum.Companion::toColoredString)

        /**
         * toList returns a new list, so a test can inspect the rows without being able to change
         * the shared list.
         */
        @VisibleForTesting
        fun exportResultsForTest(): List<ResultEntry> = exportResults.toList()

        /**
         * Production entry point. It wires the real login (passing a five-minute duration to
         * aapiClientLogin), the real IdlClient factory and the real EM export script runner, and
         * asks for exit on a corrupted EM export.
         */
        fun export(
            args: Array<String>,
            toolVersion: String,
        ): Int {
            // The "tmp" path is relative, so it resolves against the process working directory,
            // and every intermediate file of the run lives under it.
            val tempDir = Paths.get("tmp").createOrCleanUpDirectories()
            return export(
                args,
                toolVersion,
                tempDir,
                { apiUser, apiPassword, apiEndpoints -> aapiClientLogin(5.minutes, apiUser, apiPassword, apiEndpoints) },
                { token: String, user: String, endPoint: String, serverName: String -> IdlClient(token, user, endPoint, serverName, logger) },
                ::emExportRunner,
                true
            )
        }

        /**
         * Testable overload in which logins, IdlClient creation and the EM export script are
         * injected as functions. The block yields 0 after packing the archive, or 1 when a login
         * gives a null client or qualification fails, and that Int is returned through
         * handleExceptions.
         */
        @VisibleForTesting
        fun export(
            args: Array<String>,
            toolVersion: String,
            tempDir: Path,
            apiClientGetter: (String, String, List<String>) -> Triple<AAPIClient?, String, String>,
            idlClientGetter: (String, String, String, String) -> IdlClient,
            emExportRunner: (Path, AapiArguments, String) -> Path,
            exitOnCorruptedEmExport: Boolean
        ): Int = handleExceptions {
            printHelp(args) { helpExport() }
            // This must run before anything that adds rows, otherwise the previous run's rows
            // would appear in this run's table and archive summary.
            exportResults.clear()
            val parsedArgs = ArgumentsExport.parse(args, compositePrinter)
            // The database must be configured first, because the endpoint fallback on the next
            // statement and every later Qualify call read from Qualify.database().
            Qualify.configureDbArguments(parsedArgs.emDatabase)
            // An explicit non-blank endpoint is tried alone; otherwise the endpoints stored in the
            // database are passed in. A null client in the returned triple ends the export with 1.
            var aapiClient: AAPIClient = apiClientGetter(
                parsedArgs.aapi.apiUser,
                parsedArgs.aapi.apiPassword,
                if (parsedArgs.aapi.apiEndpoint.isNotBlank()) { listOf(parsedArgs.aapi.apiEndpoint) } else Qualify.database().getAapiEndpoints().orEmpty()
            ).first ?: return@handleExceptions 1
            // The base path of the client that actually logged in is written back onto
            // parsedArgs.aapi. That object is handed to emExportRunner, and the later logins reuse
            // this single endpoint instead of the list.
            val correctEndpoint = aapiClient.apiClient.basePath
            parsedArgs.aapi.apiEndpoint = correctEndpoint
            // This runs before the long EM export so that a shortage is reported early; the check
            // itself may call exit(1).
            checkFreeDiskSpace(parsedArgs.skipDiskSpaceCheck)
            if (!parsedArgs.skipValidations) {
                // The selection is a comma-separated list of server names, split here and again
                // for each server loop below.
                val isQualified = Qualify.qualifyForExport(parsedArgs.selfHostedServers.split(","), parsedArgs.verbose)
                if (!isQualified) {
                    return@handleExceptions 1
                }
            }
            // The runner receives the temp dir, the API arguments and a time-zone directory, and
            // returns the folder holding the unpacked script results.
            val emExportResultsFolder = emExportRunner(
                tempDir,
                parsedArgs.aapi,
                when {
                    // A user-given directory always wins. Without one, the helper's directory is
                    // used only when the EM version is below MINIMUM_EM_VERSION_TZ_MANAGED and
                    // jobs with time zones exist; otherwise "" is passed, which the runner treats
                    // as no time-zone option.
                    parsedArgs.timeZoneDir.isEmpty() ->
                        if (Qualify.emVersion() < Qualify.MINIMUM_EM_VERSION_TZ_MANAGED && Qualify.jobsWithTimeZoneExist())
                            TimeZoneScriptHelper.getTimeZoneDir()
                        else
                            ""
                    else -> parsedArgs.timeZoneDir
                }
            )
            // The script's unpacked results are expected to contain em/EMExportForSaaS.tar.gz, a
            // second archive nested inside the first.
            val emExport = emExportResultsFolder.resolve("em").resolve("EMExportForSaaS.tar.gz")
            // This may stop the process on corruption, and it also records one "Folders" row per
            // exported folder.
            checkEmExport(exitOnCorruptedEmExport, emExport, tempDir)
            val outputServersFolder = emExportResultsFolder.resolve("servers").createDirectories()
            // Logs in again against the fixed endpoint. The triple's second element is passed on
            // as the IdlClient token and its third as the AAPI version string.
            var aapiClientInfo = apiClientGetter(
                parsedArgs.aapi.apiUser,
                parsedArgs.aapi.apiPassword,
                listOf(correctEndpoint)
            )
            aapiClient = aapiClientInfo.first ?: return@handleExceptions 1
            // A non-null message means the AAPI/EM version pair does not support exporting AI
            // plugins. The error is printed and the export continues without the ai_plugins
            // folder.
            val unsupportedCtmAiExportMsg = DataExtractor.unsupportedCtmAiExportMsg(
                Version(aapiClientInfo.third),
                Version(Qualify.emVersion().toString())
            )
            if (unsupportedCtmAiExportMsg != null) {
                compositePrinter.error(unsupportedCtmAiExportMsg)
            } else {
                val ctmAiOutputFolder =
                    emExportResultsFolder.resolve("em").resolve(AI_PLUGINS_FOLDER).createDirectories()
                saveCtmAiRawFiles(ctmAiOutputFolder, aapiClient.getAllCtmAiJobTypesPlugins())
            }
            // Only names returned by Qualify.unixServerNames for the selection are processed here
            // and in the second loop below.
            for (serverName in Qualify.unixServerNames(parsedArgs.selfHostedServers.split(","))) {
                // The prefix tags this server's log lines and is reset to "" after the loop.
                logger.prefix = serverName
                compositePrinter.print("Extract data for server ${serverName.yellow()}")
                // each server gets a freshly logged-in client
                aapiClientInfo = apiClientGetter(
                    parsedArgs.aapi.apiUser,
                    parsedArgs.aapi.apiPassword,
                    listOf(correctEndpoint)
                )
                // A failed login here returns 1 before packTarGz runs, so no result archive is
                // produced even if earlier servers' folders were written.
                aapiClient = aapiClientInfo.first ?: return@handleExceptions 1
                // Each extracted entity is an Either, so a failing API call turns into a FAILED
                // row in the save helpers rather than stopping the export.
                val data = DataExtractor(logger).extractDataForEmExport(
                    aapiClient,
                    idlClientGetter(
                        aapiClientInfo.second,
                        parsedArgs.aapi.apiUser,
                        correctEndpoint,
                        serverName
                    ),
                    aapiClientInfo.third,
                    Qualify.database(),
                    serverName,
                    compositePrinter
                )
                // Each server gets its own folder, servers/<serverName>, inside the results
                // folder.
                val outputFolder = outputServersFolder.resolve(serverName).also {
                    it.createOrCleanUpDirectories()
                    logger.info("created output folder ${it.toAbsolutePath()}")
                }
                // The order of these save calls is the order in which this server's rows appear in
                // the results table.
                saveListAsJson(serverName, outputFolder, RESOURCES_FILE, "Resources", data.quantitativeResources)
                saveListAsJson(serverName, outputFolder, WL_POLICIES_FILE, "Workloads Policies", data.workloadPolicies)
                saveListAsJson(serverName, outputFolder, HOST_GROUPS_FILE, "Host Groups", data.hostGroups)
                saveListAsJson(serverName, outputFolder, SERVER_SETTINGS_FILE, "Server Settings", updateServerParams(data.serverParams, serverName))
                // If the shared-variables call failed, an empty Variables is used here, and
                // savePoolVariables still records the row as SUCCESS with count 0 (or the
                // LIBMEMSYM count).
                savePoolVariables(
                    serverName,
                    outputFolder.resolve(POOL_VARIABLES_FILE),
                    getAllVariables(parsedArgs.libMemSymDir(), serverName, data.sharedVariables.getOrElse { Variables() })
                )
                saveGlobalVariables(serverName, outputFolder.resolve(GLOBAL_VARIABLES_FILE), data.globalVariables)
                saveDestinations(serverName, outputFolder, data.shoutDestinationList)
                saveWorkloadPolicies(serverName, outputFolder, data.detailedWorkloadPolicies.orDefault())
                saveLocalConnectionProfiles(serverName, outputFolder, data.localConnectionProfiles)
                // The NetBackup job migration returns its own result rows, which are appended
                // after this server's entity rows.
                exportResults.addAll(
                    migrateNetBackupJobs(
                        serverName,
                        aapiClient,
                        Qualify.database(),
                        outputFolder,
                        logger
                    )
                )
            }
            logger.prefix = ""
            // A second pass runs after all API extraction has finished, so any console prompts
            // from saveCtmExportArchive happen only once every server's JSON files are saved.
            for (serverName in Qualify.unixServerNames(parsedArgs.selfHostedServers.split(","))) {
                val outputFolder = outputServersFolder.resolve(serverName)
                saveCtmExportArchive(serverName, parsedArgs.ctmExportDir(), outputFolder)
            }
            // The headers match the ResultEntry layout, and index 3 (Status) is coloured through
            // resultsFormatingMap.
            printHelpTable(
                "Export Results",
                exportResults.map { it.toList() },
                listOf("Server", "Entity", "Count", "Status"),
                resultsFormatingMap
            )
            // The AAPI version comes from the last login made: the last server's, or the one
            // before the loop if no server was processed.
            val pathsToPack = listOf(
                saveMetadataInfoFile(tempDir, toolVersion, aapiClientInfo.third),
                emExportResultsFolder.resolve("em"),
                outputServersFolder,
            )
            // The final package is named ctm-package.tar.gz and written under the user's output
            // directory.
            packTarGz(pathsToPack, Paths.get(parsedArgs.outputDir).resolve(RESULT_ARCHIVE_FILE))
            0
        }

        /**
         * The check uses 1024-based units and integer division, which truncates. For example,
         * 21,474,836,479 bytes (one byte short of 20 GiB) gives 19, which is below
         * REQUIRED_DISK_SPACE_GB and fails; 21,474,836,480 gives 20, which passes.
         */
        private fun checkFreeDiskSpace(skipDiskSpaceCheck: Boolean) {
            // File(".") measures the partition holding the process working directory, which is
            // where tmp and logs are created.
            val freeBytes = File(".").usableSpace
            val freeGb = freeBytes / 1024 / 1024 / 1024
            logger.info("Usable disk space: $freeBytes bytes ($freeGb GB) on ${File(".").toPath().fullPathString()}")
            // skipDiskSpaceCheck only suppresses the error and exit; the free space is still
            // logged.
            if (!skipDiskSpaceCheck && freeGb < REQUIRED_DISK_SPACE_GB) {
                compositePrinter.error(
                    """
                        Insufficient disk space. Free up at least ${REQUIRED_DISK_SPACE_GB}GB and re-run the export.
                        Exhausting Control-M/Enterprise Manager's disk space may interfere with its operation.
                        To skip this check, use the ${"--skip-space-check".yellow()} option.
                        """.trimIndent()
                )
                exit(1)
            }
        }

        /**
         * Runs the EM export Python scripts with output directed to workDir/output_em. It then
         * unpacks the ctm-package.tar.gz the scripts write there into output_em/unpack and returns
         * the unpacked folder.
         */
        private fun emExportRunner(workDir: Path, apiArgs: AapiArguments, timeZoneDir: String): Path {
            val emDataOutputDir = workDir.resolve("output_em").createOrCleanUpDirectories()
            val arguments = mutableListOf(
                "--export_file_location=$emDataOutputDir",
                "--aapi_url=${apiArgs.apiEndpoint()}",
                "--aapi_credentials=${apiArgs.apiUser()}/${apiArgs.apiPassword()}",
                "--skip_all_validation=true",
                "--logs_dir=${"logs".fullPathString()}",
            )
            // The time-zone option is added only for a non-empty directory, matching the "" chosen
            // in export when no directory applies.
            if (timeZoneDir.isNotEmpty()) {
                arguments.add("--alternative_tz_files_location=$timeZoneDir")
            }
            runPythonScripts(scriptsEmExportPath, arguments)
            return emDataOutputDir
                .resolve(RESULT_ARCHIVE_FILE)
                .unpackTarGz(emDataOutputDir.resolve("unpack"))
        }

        /**
         * Unpacks the nested EM archive into workDir/em_export_unpack and asks PackageReader which
         * objects under EMExportForSaaS/data are corrupted.
         */
        private fun checkEmExport(
            exitOnCorruptedEmExport: Boolean,
            emExport: Path,
            workDir: Path
        ) {
            compositePrinter.print("Validating exported EM files")
            val unpackEmExportFolder = emExport.unpackTarGz(workDir.resolve("em_export_unpack"))
            val data = unpackEmExportFolder.resolve("EMExportForSaaS").resolve("data")
            val corruptedFiles = PackageReader.emCorruptedObjects(data)
            if (corruptedFiles.isNotEmpty()) {
                compositePrinter.error(
                    "EM Export is corrupted. Please check the following errors:\n${corruptedFiles.joinToString("\n")}"
                )
                compositePrinter.error(
                    "Please check available disk space and re-run the export. (It's recommended to have more than 20GB available for the export)"
                )
                // With exitOnCorruptedEmExport false, as the test overload allows, the errors are
                // printed and the folders below are still recorded.
                if (exitOnCorruptedEmExport) {
                    exit(1)
                }
            }
            // Each (folder, size) pair becomes a SUCCESS row whose Server column holds the folder
            // name, since these rows are not tied to a server.
            exportResults.addAll(
                PackageReader.emExportedFolders(data).map { (folder, size) ->
                    ResultEntry(folder, "Folders", size, ResultStatusEnum.SUCCESS)
                }
            )
        }

        // Replaces DEFAULT_HOST_NAME in place with the server name; the given Either is returned as is
        private fun updateServerParams(
            apiParams: Either<ApiFailure, MutableList<KeyValue>>,
            serverName: String
        ): Either<ApiFailure, List<KeyValue>> {
            // Example: a Right holding [A, DEFAULT_HOST_NAME=x, B] becomes [A, B,
            // DEFAULT_HOST_NAME=srv] for server srv. removeIf before add ensures exactly one such
            // entry, always at the end of the list. A Left passes through unchanged.
            apiParams.map { list ->
                list.removeIf { it.name == "DEFAULT_HOST_NAME" }
                list.add(
                    KeyValue().apply {
                        name = "DEFAULT_HOST_NAME"
                        value = serverName
                        defaultValue = "N/A"
                    }
                )
                list
            }
            return apiParams
        }

        /**
         * Returns the API pool variables, with the variables from the server's LIBMEMSYM control
         * file placed before them when that file is readable. A missing or unreadable file leaves
         * the API variables as they are.
         */
        private fun getAllVariables(
            libMemSymDir: Path,
            serverName: String,
            poolVariables: Variables
        ): Variables {
            // libmemsymControlFile derives the control file name from the server name, and the
            // name is resolved under the user-given LIBMEMSYM directory.
            val libmemsymFilePath = libMemSymDir.resolve(libmemsymControlFile(serverName))
            return if (Files.isReadable(libmemsymFilePath)) {
                val libMemSymReader = LibMemSymConfFileReader(libmemsymFilePath)
                logger.info(
                    "LIBMEMSYM for server $serverName ${libmemsymFilePath.fullPathString()}:\n" +
                        libMemSymReader.info()
                )
                // A group whose variables list is null contributes nothing to the merge.
                val libMemSymPoolVariables = libMemSymReader.getLibMemSymVariablesFromLocalFile(FileSystems.getDefault())
                    .flatMap { it.variables ?: emptyList() }
                Variables().variables(libMemSymPoolVariables + poolVariables.variables.orEmpty())
            } else {
                logger.info("LIBMEMSYM for server $serverName ${libmemsymFilePath.fullPathString()} not found")
                poolVariables
            }
        }

        private fun savePoolVariables(
            serverName: String,
            variablesFile: Path,
            vars: Variables
        ) {
            // A null list counts as 0, and a count of 0 writes "{}" instead of serializing the
            // object, so the file always exists.
            val size = vars.variables?.size ?: 0
            logger.info("Save $size Pool Variables in ${variablesFile.toAbsolutePath()}")
            variablesFile.writeText(if (size == 0) "{}" else vars.json())
            exportResults.add(
                ResultEntry(serverName, "Pool Variables", size, ResultStatusEnum.SUCCESS)
            )
        }

        /**
         * Writes the server's global variables as one set, or "{}" when there are none or the API
         * call failed. The row is FAILED only when the result is a Left.
         */
        private fun saveGlobalVariables(
            serverName: String,
            variablesFile: Path,
            result: Either<ApiFailure, Variables>
        ) {
            val variables = result.getOrElse { Variables() }.variables.orEmpty()
            logger.info("Save ${variables.size} Global Variables in ${variablesFile.toAbsolutePath()}")
            // Each element is a map, and all of them are flattened into one map. With toMap, a key
            // that appears more than once keeps its last value, so {A=1} and {A=2} produce {A=2}.
            val variablesMap = variables.flatMap { it.map { v -> v.key to v.value } }.toMap()
            variablesFile.writeText(
                if (variables.isEmpty()) {
                    "{}"
                } else {
                    makeGlobalVariablesSetData(variablesMap, serverName).json()
                }
            )
            exportResults.add(
                ResultEntry(
                    serverName,
                    "Global Variables",
                    variables.size,
                    if (result.isRight()) ResultStatusEnum.SUCCESS else ResultStatusEnum.FAILED
                )
            )
        }

        /**
         * A failed or empty result writes no file but still adds a row. A Right holding an empty
         * list is SUCCESS with 0, and a Left is FAILED with 0.
         */
        private fun <T> saveListAsJson(
            serverName: String,
            outputFolder: Path,
            filename: String,
            entityName: String,
            result: Either<ApiFailure, List<T>>
        ) {
            val list = result.getOrElse { emptyList() }
            if (list.isEmpty()) {
                logger.info("$entityName are EMPTY")
            } else {
                outputFolder.resolve(filename).also {
                    logger.info("Save ${list.size} $entityName in ${it.toAbsolutePath()}")
                    it.writeText(list.json())
                }
            }
            exportResults.add(
                ResultEntry(serverName, entityName, list.size, if (result.isRight()) ResultStatusEnum.SUCCESS else ResultStatusEnum.FAILED)
            )
        }

        /**
         * Adjusts the destinations first, then always writes the file, even when the count is 0. A
         * null response is treated as failed, because isRight() is only checked on a non-null
         * value.
         */
        private fun saveDestinations(
            serverName: String,
            outputFolder: Path,
            responses: Either<ApiFailure, ShoutDestinationsListResponse>?
        ) {
            migrateDestinations(responses)
            val data = responses.orDefault()
            // The count is the total number of destinations across all lists; for example, lists
            // of 3 and 2 destinations give 5.
            val count = data.shoutDestinationLists.orEmpty().sumOf { it.shoutDestinations.orEmpty().size }
            outputFolder.resolve(NOTIFICATION_DESTINATIONS_FILE).also {
                logger.info("Save $count Destinations Lists in ${it.toAbsolutePath()}")
                it.writeText(data.json())
            }
            exportResults.add(
                ResultEntry(
                    serverName,
                    "Notification Destinations",
                    count,
                    if (responses?.isRight() == true) ResultStatusEnum.SUCCESS else ResultStatusEnum.FAILED
                )
            )
        }

        /**
         * Sets address and destination on the entries that adjustedToAgent and adjustedToAlert
         * pick from the unsupported ones, then calls removeValuesFromDestinations on the response.
         * It runs before serialization in saveDestinations, so these changes are what gets
         * written.
         */
        private fun migrateDestinations(responses: Either<ApiFailure, ShoutDestinationsListResponse>?): Int {
            val unsupportedServerDestinations = responses.unsupportedServerDestinations()
            unsupportedServerDestinations.adjustedToAgent().forEach {
                it.address = "Agent"
            }
            unsupportedServerDestinations.adjustedToAlert().forEach {
                it.address = "Server"
                it.destination = "E"
            }
            responses.orDefault().removeValuesFromDestinations()
            return unsupportedServerDestinations.size
        }

        /**
         * Unlike the other savers, this one adds no result row; the workload policy row comes from
         * saveListAsJson.
         */
        private fun saveWorkloadPolicies(
            serverName: String,
            outputFolder: Path,
            policiesDetailed: DetailedWorkloadPolicies
        ) {
            outputFolder.resolve(WL_POLICIES_DETAILED_FILE).also {
                logger.info("Save Workload Policies Detailed in ${it.toAbsolutePath()}")
                // The filter is applied to the object itself before it is serialized, so only this
                // server's policies reach the file.
                policiesDetailed.filterOutPoliciesForOtherServers(serverName)
                it.writeText(policiesDetailed.json())
            }
        }

        /**
         * Writes one <id>.ctmai file per plugin fetched successfully. Rows have an empty Server
         * column: a SUCCESS row for the saved count, a FAILED row for the error count, or a single
         * SUCCESS row with 0 when the list is empty. For example, 3 successes and 1 failure give
         * two rows, 3 SUCCESS and 1 FAILED.
         */
        private fun saveCtmAiRawFiles(outputFolder: Path, ctmAiResult: List<Either<ApiFailure, CtmAiPlugin>>) {
            ctmAiResult.mapNotNull { it.getOrNull() }
                .takeIf { it.isNotEmpty() }
                ?.let {
                    logger.info("Save ${it.size} Ctm AI Files in ${outputFolder.toAbsolutePath()}")
                    exportResults.add(ResultEntry("", "CTM AI Plugins", it.size, ResultStatusEnum.SUCCESS))
                    it.forEach { ctmAiPlugin ->
                        outputFolder.resolve("${ctmAiPlugin.id}.ctmai").writeText(ctmAiPlugin.rawData)
                    }
                }
            val errorsCount = ctmAiResult.count { it.isLeft() }
            if (errorsCount > 0) {
                exportResults.add(ResultEntry("", "CTM AI Plugins", errorsCount, ResultStatusEnum.FAILED))
            } else if (ctmAiResult.mapNotNull { it.getOrNull() }.isEmpty()) {
                exportResults.add(ResultEntry("", "CTM AI Plugins", 0, ResultStatusEnum.SUCCESS))
            }
        }

        /**
         * Keeps only AgentLocalConnectionProfilesData entries, prepares each for SaaS and groups
         * them by node, writing one file per node. The row counts profiles, not nodes: 3 profiles
         * on 2 nodes give 2 files and a count of 3.
         */
        private fun saveLocalConnectionProfiles(
            serverName: String,
            outputFolder: Path,
            lcpResult: Either<ApiFailure, List<IAgentLocalConnectionProfiles>>
        ) {
            val lcpResponses = lcpResult.orDefault()
                .filterIsInstance<AgentLocalConnectionProfilesData>()
                .onEach { it.prepareForSaasExport(serverName) }
                .groupBy { it.nodeId }
            val count = lcpResponses.values.sumOf { it.size }
            if (lcpResponses.isNotEmpty()) {
                val folder = outputFolder.resolve(LCP_FOLDER).createDirectories()
                logger.info("Save LCP in ${folder.toAbsolutePath()}")
                lcpResponses.forEach { (nodeId, lcps) ->
                    val json = JsonUtils.mergeJsonObjects("{}", lcps.map { it.jsonOrEmpty() })
                    // Control characters are replaced before writing so that the file holds JSON
                    // that JsonClassValidator accepts.
                    folder.resolve("$nodeId.json").writeText(JsonClassValidator.replaceAllInvalidControl(json))
                }
            }
            exportResults.add(
                ResultEntry(serverName, "Local Connection Profiles", count, if (lcpResult.isRight()) ResultStatusEnum.SUCCESS else ResultStatusEnum.FAILED)
            )
        }

        /**
         * Writes metadata.txt into the temp dir and returns its path so that it is packed with the
         * results. A version helper that finds nothing contributes an empty line.
         */
        private fun saveMetadataInfoFile(
            dir: Path,
            toolVersion: String,
            apiVersion: String
        ): Path {
            // The date uses an English-locale month pattern, for example 2-digit day, 3-letter
            // month and 24-hour time, so the text does not vary with the system locale.
            val info ="""
                    Created       ${
                DateFormatter.withEnglishLocalePattern("yyyy-MMM-dd HH:mm").format(LocalDateTime.now())
            }
                    Tool Version  $toolVersion
                    ${emUtilitiesVersion()}
                    ${ctmUtilitiesVersion()}
                    ${netBackupMigrationToolVersion()}
                    EM Version    ${Qualify.emVersion()}
                    AAPI Version  $apiVersion
                    """.trimIndent()
            logger.info("Saved metadata:\n$info")
            return dir.resolve(INFO_FILE).also { it.writeText(info) }
        }

        /**
         * Reads data/versions.properties relative to the working directory and takes the first
         * line starting with the key. For example, "em_saas_utilities_scripts.version=1.2" becomes
         * "EM Utilities Version 1.2"; with no file or no matching line the result is "".
         */
        private fun emUtilitiesVersion(): String {
            val versionFile = Paths.get("data").resolve("versions.properties")
            if (versionFile.exists()) {
                val emUtilitiesVersion = versionFile.readLines().firstOrNull { it.startsWith("em_saas_utilities_scripts") }.orEmpty()
                return emUtilitiesVersion.replace("em_saas_utilities_scripts.version=", "EM Utilities Version ")
            }
            return ""
        }

        /**
         * Same lookup as emUtilitiesVersion, for the ctm_saas_export key.
         */
        private fun ctmUtilitiesVersion(): String {
            val versionFile = Paths.get("data").resolve("versions.properties")
            if (versionFile.exists()) {
                val ctmUtilitiesVersion = versionFile.readLines().firstOrNull { it.startsWith("ctm_saas_export") }.orEmpty()
                return ctmUtilitiesVersion.replace("ctm_saas_export.version=", "CTM Utilities Version ")
            }
            return ""
        }

        /**
         * Same lookup as emUtilitiesVersion, for the native_migration_if key.
         */
        private fun netBackupMigrationToolVersion(): String {
            val versionFile = Paths.get("data").resolve("versions.properties")
            if (versionFile.exists()) {
                val netBackupVersion = versionFile.readLines().firstOrNull { it.startsWith("native_migration_if") }.orEmpty()
                return netBackupVersion.replace("native_migration_if.version=", "NetBackup Migration Tool Version ")
            }
            return ""
        }

        /**
         * Provides servers/<server>/CTMSExportForSaaS.tar.gz, either by copying a matching archive
         * from ctmExportDir or, when none is found and the target does not exist yet, by asking
         * the user for a path.
         */
        private fun saveCtmExportArchive(serverName: String, ctmExportDir: Path, outputFolder: Path) {
            val ctmExport = outputFolder.resolve(CTM_EXPORT_FILE)
            val ctmExportArchive = if (ctmExportDir.isDirectory())
                // The part before the server name is CTM, then letters, digits or "_" and at most a
                // closing "-", so the archive of a server whose name ends with this one
                // (dr-ctm-prod for ctm-prod) does not match. When several files match, the first
                // listed one is used, and directory listing order depends on the file system.
                ctmExportDir.listDirectoryEntries("CTM*${serverName}.tar.gz")
                    .firstOrNull { it.name.removeSuffix("$serverName.tar.gz").matches(Regex("CTM\\w*-?")) } else null
            if (ctmExportArchive != null) {
                Files.copy(
                    ctmExportArchive,
                    ctmExport
                )
                compositePrinter.print("${ctmExportArchive.fullPathString()} used for ${serverName.yellow()}.")
            } else {
                var ctmExportFile = ""
                try {
                    if (ctmExport.notExists()) {
                        do {
                            // This is called with "" on the first pass and with the rejected path
                            // on each later pass.
                            printFileNotFound(ctmExportFile)
                            ctmExportFile = adjustPathToParentFolder(readPathFromConsole(serverName))
                        } while (ctmExportFile.isNotBlank() && Paths.get(ctmExportFile).notExists())
                        if (ctmExportFile.isNotBlank()) {
                            Files.copy(
                                Paths.get(ctmExportFile),
                                ctmExport
                            )
                            // The second copy is named CTMSExportForSaaS-<server>.tar.gz. That
                            // name matches both the CTM*<server>.tar.gz listing and the CTM\w*-?
                            // prefix check, so a later run finds this archive without prompting.
                            Files.copy(
                                Paths.get(ctmExportFile),
                                ctmExportDir.createDirectories().resolve(CTM_EXPORT_FILE.replace(".tar.gz", "-$serverName.tar.gz"))
                            )
                            compositePrinter.print("$ctmExportFile used for ${serverName.yellow()}.")
                        }
                    }
                } catch (e: Exception) {
                    compositePrinter.print("Failed to copy $ctmExportFile file ${e.message}".red())
                }
            }
        }

        /**
         * Prints the manual extraction instructions and reads one line from standard input. A
         * non-blank answer is returned as typed; a blank one needs a yes/no confirmation, where
         * yes returns "" (skip) and no calls exit(1).
         */
        private fun readPathFromConsole(serverName: String): String {
            compositePrinter.print(
                """
                ${"\u001b[0;92m?\u001b[0m"} Manual extraction of Control-M/Server data is needed.
                Please copy the /ctms-data-migration/ folder to the Control-M/Server ${serverName.yellow()}.
                To extract the Control-M/Server data, please run the ctmsaasexport script and provide the $CTM_EXPORT_FILE path:
                Path to $CTM_EXPORT_FILE for ${serverName.yellow()} (enter to skip):
                """.trimIndent()
            )
            val scanner = Scanner(System.`in`)
            val userInput = scanner.nextLine()
            if (userInput.isBlank()) {
                val answer = readYesNoFromConsole(compositePrinter, "\u001b[0;92m?\u001b[0m Are you sure to continue without CTMSExport for ${serverName.bold()} (Y/N)?")
                if (answer) {
                    return ""
                }
                exit(1)
            }
            return userInput
        }

        /**
         * File and folder names used inside each server folder, the em folder and the final
         * package.
         */
        const val RESOURCES_FILE = "resources.json"
        const val WL_POLICIES_FILE = "workload_policies.json"
        const val WL_POLICIES_DETAILED_FILE = "workload_policies_detailed.json"
        const val RUN_AS_USERS_FILE = "runasusers_without_passwords.json"
        const val HOST_GROUPS_FILE = "hostgroups.json"
        const val NOTIFICATION_DESTINATIONS_FILE = "notification_destination.json"
        const val POOL_VARIABLES_FILE = "pool_variables.json"
        const val GLOBAL_VARIABLES_FILE = "global_variables.json"
        const val SERVER_SETTINGS_FILE = "server_settings.json"
        const val LCP_FOLDER = "local_connection_profiles"
        /**
         * The same name is used for the archive the EM export script writes in emExportRunner and
         * for the final package written to the output directory.
         */
        const val RESULT_ARCHIVE_FILE = "ctm-package.tar.gz"
        const val CTM_EXPORT_FILE = "CTMSExportForSaaS.tar.gz"
        const val RESULT_ARCHIVE_DEFAULT_PATH = "output/$RESULT_ARCHIVE_FILE"
        const val INFO_FILE = "metadata.txt"
        const val AI_PLUGINS_FOLDER = "ai_plugins"
        /**
         * Compared with the 1024-based, truncated gigabyte value computed in checkFreeDiskSpace.
         */
        const val REQUIRED_DISK_SPACE_GB = 20
    }
}
