/*
 * Imports an exported package into a SaaS tenant and ends by printing one table of deploy results.
 * The public import wires in real dependencies and calls the testable overload, which unpacks the
 * package, gets an API client and then runs each requested step in a fixed order: whole
 * environment, single server, integration factory workspaces only, then CCP, services, global
 * events, AI plugins and forecast. The steps that are flags run independently, so one call can run
 * several of them. Each deploy helper sends its entities through AAPIClient and passes the Either
 * results to logResults. logResults adds rows to the shared deployResults and failedEntities
 * lists, which the end of import prints.
 */
package com.zaldetra.ctmconvert.onemigrate.commands

import arrow.core.Either
import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.extensions.fullPathString
import com.zaldetra.ctmconvert.isAapiAlreadyExistsMessage
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsImport
import com.zaldetra.ctmconvert.onemigrate.PackageReader
import com.zaldetra.ctmconvert.onemigrate.ResultEntry
import com.zaldetra.ctmconvert.onemigrate.ResultStatusEnum
import com.zaldetra.ctmconvert.onemigrate.helpImport
import com.zaldetra.ctmconvert.onemigrate.printHelp
import com.zaldetra.ctmconvert.onemigrate.printHelpTable
import com.zaldetra.ctmconvert.onemigrate.handleExceptions
import com.zaldetra.ctmconvert.onemigrate.compositePrinter
import com.zaldetra.ctmconvert.onemigrate.logger
import com.zaldetra.ctmconvert.onemigrate.deployIntegrationFactoryWorkspacesForServer
import com.zaldetra.ctmconvert.onemigrate.scriptsEmImportPath
import com.zaldetra.ctmconvert.onemigrate.runPythonScripts
import com.zaldetra.ctmconvert.onemigrate.unpackTarGz
import com.zaldetra.ctmconvert.onemigrate.getAapiSaasClient
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.readYesNoFromConsole
import com.zaldetra.ctmconvert.red
import com.zaldetra.ctmconvert.yellow
import com.google.common.annotations.VisibleForTesting
import io.swagger.client.model.CtmDetails
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.path.isReadable
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class Import {
    companion object {
        const val SKIP_CTM = "--skip_ctm_migration=True"

        /**
         * Both lists live in the companion object, so every call shares them. import clears them
         * at the start of each run and reads them at the end; tests read them directly.
         */
        @VisibleForTesting internal val deployResults = mutableListOf<ResultEntry>()
        @VisibleForTesting internal val failedEntities = mutableListOf<Pair<String, String>>()
        /**
         * Key 3 is the zero-based index of the "Status" column of the results table, so only that
         * cell is colored by its status.
         */
        private val resultsFormatingMap: Map<Int, (String) -> String> =
            mapOf(3 to ResultStatusEnum.Companion::toColoredString)
        /**
         * Production entry point: unpacks into a relative "tmp" directory, builds the SaaS client
         * with a five-minute timeout and runs scripts through runPythonScripts. Returns the exit
         * code from the overload.
         */
        fun import(args: Array<String>): Int {
            return import(
                args,
                Paths.get("tmp"),
                { endpoint, token -> getAapiSaasClient(5.toDuration(DurationUnit.MINUTES), endpoint, token) },
                { scriptPath, arguments, description, exitOnFail ->
                    runPythonScripts(scriptPath, arguments, description, exitOnFail)
                })
        }

        /**
         * Decides whether integration factory migration jobs go to the SaaS workspace. The "only"
         * flag always wins. Otherwise they load only when an environment or server import was
         * requested and the skip flag is not set. For example, env=true with skip=false gives
         * true, while env=false with an empty server name gives false.
         */
        private fun shouldLoadIntegrationFactoryMigrationJobsToSaasWorkspace(arguments: ArgumentsImport) =
            if (arguments.integrationFactoryMigrationJobsToSaasWorkspaceOnly)
                true
            else if (arguments.env || arguments.serverName.isNotEmpty())
                !arguments.skipIntegrationFactoryMigrationJobsToSaasWorkspace
            else false

        @VisibleForTesting
        fun import(
            args: Array<String>,
            tempDir: Path,
            apiClientGetter: (endpoint: String, token: String) -> Pair<AAPIClient?, List<CtmDetails>>,
            pythonScriptsRunner: (scriptPath: String, arguments: Collection<String>, description: String, exitOnFail: Boolean) -> Int
        ): Int = handleExceptions {
            // Runs before parsing, so a help request is handled before any work starts.
            printHelp(args, ::helpImport)
            // Cleared so that the table and the FAILED list show only this run.
            deployResults.clear()
            failedEntities.clear()
            // Parsed only after the lists are cleared. If parsing fails, the previous run's
            // results are already gone and never reach a later table.
            val arguments = ArgumentsImport.parse(args, compositePrinter)
            // Single-server import is only available when explicitly allowed
            val ctmImportAllow = (System.getenv("CTM_IMPORT_ALLOW")
                ?: System.getProperty("CTM_IMPORT_ALLOW") ?: "false").toBoolean()
            if (arguments.serverName.isNotEmpty() && !ctmImportAllow) {
                compositePrinter.error("This option is temporarily disabled. Please contact ExampleCo Support for further details.")
                return@handleExceptions 1
            }
            val commonPythonArguments = mutableListOf(
                "--tenant_aapi_url=${
                    arguments.apiEndpoint.replace("https://", "").replace("/automation-api", "")
                }",
                "--aapi_token=${arguments.apiToken}",
                "--export_file_location=${arguments.packagePath}",
                "--python_exe=${arguments.python}"
            )
            val packagePath = Paths.get(arguments.packagePath)

            // The whole package is unpacked under tempDir/package-tmp. PackageReader reads from
            // that copy, and the per-server folders are found under its "servers" subdirectory.
            val unpackDir = unpackTarGz(packagePath, tempDir.resolve("package-tmp"))
            val serversDir = unpackDir.resolve("servers")
            // The server list comes back together with the client. It is used later to skip or
            // reject servers that do not exist on SaaS.
            val (maybeApiClient, ctmsFromApi) = apiClientGetter(arguments.apiEndpoint, arguments.apiToken)
            // With no client, the run ends with code 1 before any script or deployment starts.
            val apiClient = maybeApiClient ?: return@handleExceptions 1
            val apiServerNames = ctmsFromApi.map { it.name }
            val packageReader = PackageReader(unpackDir)
            // Environment import order: the EM script first (it exits on failure), then AI
            // plugins, then every folder under servers. A server's integration factory jobs load
            // only when deployServer returned 0 for it.
            if (arguments.env) {
                compositePrinter.print("Importing entire EM environment to SaaS")
                // logger.prefix is a single shared setting, so each step sets it for its own log
                // lines and resets it to empty afterwards.
                logger.prefix = "EM-IMPORT"
                pythonScriptsRunner(scriptsEmImportPath, commonPythonArguments, "", true)
                deployAiPlugins(packageReader, apiClient)
                logger.prefix = ""
                // Server names come from the folder names in the package, not from SaaS.
                // deployServer reports any folder whose name is missing on SaaS.
                val serverNames = serversDir.listDirectoryEntries().map { it.name }

                serverNames.forEach { serverName ->
                    logger.prefix = serverName
                    val deployResult = deployServer(packageReader, serversDir, serverName, apiServerNames, apiClient)
                    if (deployResult == 0) {
                        if (shouldLoadIntegrationFactoryMigrationJobsToSaasWorkspace(arguments))
                            deployIntegrationFactoryWorkspaces(packageReader, serverName, apiClient)
                    }
                    logger.prefix = ""
                }
            }
            // Single-server path. It runs after the environment path when both are requested,
            // because the two checks are separate ifs.
            if (arguments.serverName.isNotEmpty()) {
                val serverName = arguments.serverName
                if (!apiServerNames.contains(serverName)) {
                    compositePrinter.error("Control-M/Server $serverName not found on SaaS")
                    return@handleExceptions 1
                }
                // A missing server export lets the user choose. "No" ends the run with 1. "Yes"
                // continues but sets importCtm to false, which skips the CTM data script.
                val importCtm = if (!packageReader.isServerExportExists(serverName)) {
                    val response = readYesNoFromConsole(
                        compositePrinter, """${"\u001b[0;92m"}?${"\u001b[0m"} CTMSExportForSaaS.tar.gz for Control-M/Server ${yellow(serverName)} is missing from the ctm-package.tar.gz
                        |Run-As users will not be imported to SaaS. Continue? (Y/N)""".trimMargin()
                    )
                    if (!response) return@handleExceptions 1
                    false
                } else true
                // With ctmDataOnly set, only the EM data script is skipped. The CTM data and JSON
                // deploys still run.
                if (arguments.ctmDataOnly) {
                    compositePrinter.print("SKIP Importing EM data for Control-M/Server ${yellow(serverName)} to SaaS")
                } else {
                    logger.prefix = "EM-DATA-$serverName"

                    compositePrinter.print("Importing EM data for Control-M/Server ${yellow(serverName)} to SaaS")
                    pythonScriptsRunner(
                        scriptsEmImportPath,
                        listOf("--em_ctm=$serverName") + commonPythonArguments,
                        "--em_ctm=$serverName",
                        true
                    )
                }
                if (importCtm) {
                    logger.prefix = "CTM-DATA-$serverName"

                    compositePrinter.print("Importing CTM data for Control-M/Server ${yellow(serverName)} to SaaS")
                    // exitOnFail is false here, so a failing CTM script returns a non-zero code
                    // instead of stopping the process. The user is then asked whether to continue.
                    val importCtmRc = pythonScriptsRunner(
                        scriptsEmImportPath,
                        listOf("--ctm_server=$serverName") + commonPythonArguments,
                        "--ctm_server=$serverName",
                        false
                    )
                    if (importCtmRc != 0) {
                        val response = readYesNoFromConsole(
                            compositePrinter, """${"\u001b[0;92m"}?${"\u001b[0m"} Import CTM data for Control-M/Server ${yellow(serverName)} FAILED.
                        |Run-As users will not be imported to SaaS. Continue? (Y/N)""".trimMargin()
                        )
                        if (!response) return@handleExceptions 1
                    }
                } else compositePrinter.print("Import Run-As users for Control-M/Server ${yellow(serverName)} skipped")
                logger.prefix = "JSON-DATA-$serverName"

                // Workload policies are deployed and activated only on this single-server path,
                // and only after the server JSONs were deployed with result 0.
                val deployResult = deployServer(packageReader, serversDir, serverName, apiServerNames, apiClient)
                if (deployResult == 0) {
                    val serverDir = serversDir.resolve(serverName)
                    deployWlPolicies(serverDir, serverName, apiClient)
                    activateWlPolicies(packageReader, serverName, apiClient)
                    if (shouldLoadIntegrationFactoryMigrationJobsToSaasWorkspace(arguments))
                        deployIntegrationFactoryWorkspaces(packageReader, serverName, apiClient)
                }
                logger.prefix = ""

            }
            // Loads workspaces for package servers that also exist on SaaS. Other folders are
            // skipped without any message or result row.
            if (arguments.integrationFactoryMigrationJobsToSaasWorkspaceOnly) {
                compositePrinter.print("Loading integration factory migration jobs into SaaS tenant workspace(s)")
                val serverNames = serversDir.listDirectoryEntries().map { it.name }
                serverNames.forEach { serverName ->
                    if (apiServerNames.contains(serverName)) {
                        logger.prefix = serverName
                        deployIntegrationFactoryWorkspaces(packageReader, serverName, apiClient)
                        logger.prefix = ""
                    }
                }
            }

            // The data-type steps below all pass SKIP_CTM ahead of the common arguments, and all
            // stop the process if their script fails.
            if (arguments.ccp) {
                compositePrinter.print("Importing ${yellow("CCP")} to SaaS")
                pythonScriptsRunner(
                    scriptsEmImportPath,
                    listOf("--data=ccp", SKIP_CTM) + commonPythonArguments,
                    "--data=ccp",
                    true
                )
            }
            if (arguments.services) {
                compositePrinter.print("Importing ${yellow("Services definitions")} to SaaS")
                pythonScriptsRunner(
                    scriptsEmImportPath,
                    listOf("--data=services", SKIP_CTM) + commonPythonArguments,
                    "--data=services",
                    true
                )
            }
            if (arguments.globalEvents) {
                compositePrinter.print("Importing ${yellow("Global Events Prefixes")} to SaaS")
                pythonScriptsRunner(
                    scriptsEmImportPath,
                    listOf("--data=global_events", SKIP_CTM) + commonPythonArguments,
                    "--data=global_events",
                    true
                )
            }
            if (arguments.plugins) {
                compositePrinter.print("Importing ${yellow("AI Plugins")} to SaaS")
                deployAiPlugins(packageReader, apiClient)
            }

            if (arguments.forecast) {
                compositePrinter.print("Importing ${yellow("Forecast")} to SaaS")
                pythonScriptsRunner(
                    scriptsEmImportPath,
                    listOf("--data=forecast", SKIP_CTM) + commonPythonArguments,
                    "--data=forecast",
                    true
                )
            }
            // Each ResultEntry becomes one table row with the columns Server, entity, Count and
            // Status.
            val data = deployResults.map { it.toList() }
            printHelpTable("Deploy Results", data, listOf("Server", "entity", "Count", "Status"), resultsFormatingMap)
            // The failure list is printed only when some entity was recorded as failed, one
            // "entity - name" line each.
            if (failedEntities.isNotEmpty())
                compositePrinter.print("${red("FAILED")} to deploy:\n" + failedEntities.joinToString("\n") {
                    "${it.first} - ${red(it.second)}"
                })
            // The run returns 0 even when individual entities failed. Those failures appear only
            // in the table and the FAILED list.
            return@handleExceptions 0
        }

        /**
         * Returns 1 when the server is unknown on SaaS or its folder is missing from the package.
         * Otherwise it runs the six deploys in a fixed order and returns 0. Failures of single
         * entities do not change that 0, because they are only recorded by logResults.
         */
        private fun deployServer(
            packageReader: PackageReader,
            serversDir: Path,
            serverName: String,
            serverNames: List<String>,
            apiClient: AAPIClient
        ): Int {
            return if (serverNames.contains(serverName)) {
                compositePrinter.print("Importing JSONs for Control-M/Server ${yellow(serverName)} to SaaS")
                val serverFolder = serversDir.resolve(serverName)
                if (!Files.isDirectory(serverFolder)) {
                    compositePrinter.error("Folder ${fullPathString(serverFolder)} not found in the package")
                    return 1
                }

                // Settings and notification destinations come first, followed by variables,
                // resources and host groups. Each step reads its own data from packageReader.
                deployServerSettings(packageReader, serverName, apiClient)
                deployNotificationDestinations(packageReader, serverName, apiClient)
                deployPoolVariables(packageReader, serverName, apiClient)
                deployGlobalVariables(packageReader, serverName, apiClient)
                deployResources(packageReader, serverName, apiClient)
                deployHostGroups(packageReader, serverName, apiClient)
                0
            } else {
                compositePrinter.error("Control-M/Server $serverName not found on SaaS")
                return 1
            }
        }

        private fun deployServerSettings(
            packageReader: PackageReader,
            serverName: String,
            apiClient: AAPIClient
        ) {
            // Each setting is a name/value pair. It is sent in its own call, and its result is
            // keyed by the setting name.
            val serverSettings = packageReader.readServerSettings(serverName)
            val serverSettingsResults =
                serverSettings.map { item ->
                    item.first to apiClient.setServerSystemSetting(
                        item.first,
                        item.second,
                        serverName
                    )
                }
            logResults(serverSettingsResults, serverName, "Server Settings")
            logger.info("END Deploy Server Settings")
        }

        /**
         * Sends the whole workload_policies_detailed.json file in one call and logs it as one
         * result labeled "Policies", so the count for this entity is 0 or 1.
         */
        private fun deployWlPolicies(serverFolder: Path, serverName: String, apiClient: AAPIClient) {
            val policies = serverFolder.resolve("workload_policies_detailed.json")
            logger.info("START Deploy Workload Policies Detailed from $policies")
            if (policies.isReadable()) {
                val ops = apiClient.setWorkLoadPolicies(policies.toFile())
                logResults(listOf("Policies" to ops), serverName, "Workload Policy")
            } else {
                // An unreadable file is only logged. No result row is added, not even a NONE row.
                logger.info("Workload Policies Detailed json not found $policies")
            }
            logger.info("END Deploy Workload Policies Detailed from $policies")

        }

        private fun activateWlPolicies(
            packageReader: PackageReader,
            serverName: String,
            apiClient: AAPIClient
        ) {
            // Only policies whose names already exist on SaaS are activated. Active policies
            // listed in the package but absent on SaaS are dropped without a result.
            val wlPoliciesOnSaas = apiClient.getWorkloadPolicies().orDefault().map { it.name }
            val activePolicies = packageReader.readActiveWorkLoadPolicies(serverName)
            val activePoliciesResult = activePolicies
                .filter { wlPoliciesOnSaas.contains(it) }
                .map {
                    it to
                            apiClient.activateWorkloadPolicy(it, serverName)
                }
            logResults(activePoliciesResult, serverName, "Activate Workload Policy")
            logger.info("END Activate Workload Policies")
        }

        private fun deployNotificationDestinations(
            packageReader: PackageReader,
            serverName: String,
            apiClient: AAPIClient
        ) {
            val notificationDestinations = packageReader.readNotificationDestinations(serverName)
            // Each list is a name plus its destinations, and every destination is sent in its own
            // call keyed by the list name. A list with three destinations therefore adds three
            // results under one name.
            val notificationDestinationsResults = notificationDestinations.flatMap { shoutList ->
                shoutList.second.map { shoutDest -> shoutList.first to apiClient.setShoutDestination(serverName, shoutList.first, shoutDest) }
            }
            logResults(notificationDestinationsResults, serverName, "Notification Destination")
            val activeListName = packageReader.readActiveNotificationDestinationName(serverName)
            // An empty name means no list is marked active, so no activation call or row is made.
            if (activeListName.isNotEmpty()) {
                val activeListNameResult = apiClient.setActiveShoutDestination(serverName, activeListName)
                logResults(listOf(activeListName to activeListNameResult), serverName, "Activate Destination List")
            }
            logger.info("END Notification Destinations")
        }

        private fun deployPoolVariables(
            packageReader: PackageReader,
            serverName: String,
            apiClient: AAPIClient
        ) {
            val poolVariables = packageReader.readPoolVariables(serverName)
            val totalCount = poolVariables.size
            val currentCount = AtomicInteger(0)
            // The counter numbers the progress line, for example "2 out of 5" for the second of
            // five. Each item is a map, and its first key becomes its label; an empty map gets an
            // empty label.
            val poolVariablesResults = poolVariables.map { item ->
                compositePrinter.printProgressBar("  Import Pool Variables (${currentCount.incrementAndGet()} out of $totalCount)")
                item.keys.firstOrNull().orEmpty() to apiClient.setSharedVariables(serverName, item)
            }
            logResults(poolVariablesResults, serverName, "Pool Variable")
            logger.info("END Deploy Pool Variables")
        }

        private fun deployGlobalVariables(
            packageReader: PackageReader,
            serverName: String,
            apiClient: AAPIClient
        ) {
            val globalVariables = packageReader.readGlobalVariables(serverName)
            val totalCount = globalVariables.size
            val currentCount = AtomicInteger(0)
            val globalVariablesResults = globalVariables.map { item ->
                compositePrinter.printProgressBar("  Import Global Variables (${currentCount.incrementAndGet()} out of $totalCount)")
                // An empty value is replaced by the literal "%%BLANK0" before it is sent.
                // Non-empty values are sent unchanged.
                val value = item.variableValue.ifEmpty { "%%BLANK0" }

                item.variableName to
                        apiClient.setGlobalVariables(
                            serverName,
                            item.variableName to value
                        )
            }
            logResults(globalVariablesResults, serverName, "Global Variable")
            logger.info("END Deploy Global Variables")
        }

        private fun deployResources(
            packageReader: PackageReader,
            serverName: String,
            apiClient: AAPIClient
        ) {
            val resources = packageReader.readResources(serverName)
            val totalCount = resources.size
            val currentCount = AtomicInteger(0)
            // Each resource is deployed in its own call with a one-element list. The single result
            // is taken with first(), so each resource is counted separately.
            val resourcesResults =
                resources.map { item ->
                    compositePrinter.printProgressBar("  Import Resources (${currentCount.incrementAndGet()} out of $totalCount)")
                    item.name to
                            apiClient.deployQuantitativeResources(
                                serverName,
                                listOf(item)
                            ).first()
                }
            logResults(resourcesResults, serverName, "Resource")
            logger.info("END Deploy Resources")
        }

        private fun deployIntegrationFactoryWorkspaces(
            packageReader: PackageReader,
            serverName: String,
            apiClient: AAPIClient
        ) {
            logger.info("START Deploy integration factory migration folders to workspace")
            // Each returned pair carries its own result list in second. logResults runs once per
            // pair, so each pair adds its own rows under the same entity name.
            val results = deployIntegrationFactoryWorkspacesForServer(packageReader, serverName, apiClient)
            results.forEach {
                logResults(it.second, serverName, "Integration Factory Migration Jobs (SaaS workspace)")
            }
            logger.info("END Deploy integration factory migration folders to workspace")
        }

        private fun deployHostGroups(
            packageReader: PackageReader,
            serverName: String,
            apiClient: AAPIClient
        ) {
            // Host groups that already exist on SaaS are not sent. They are printed and counted
            // straight into one ALREADY_EXISTS row. For example, with package groups A, B and C
            // and only B on SaaS, B is reported as existing with count 1, and only A and C are
            // deployed.
            val hostGroupsOnSaas = apiClient.getHostGroups(serverName).orDefault().mapNotNull { it.hostgroup }
            val hostGroups = packageReader.readHostGroups(serverName)
            val hostGroupNames = hostGroups.keys.toList()
            val existHostGroups = hostGroupNames.filter { hostGroupsOnSaas.contains(it) }
            val hostGroupsToImport = hostGroups.filterNot { hostGroupsOnSaas.contains(it.key) }
            if (existHostGroups.isNotEmpty()) {
                existHostGroups.forEach { compositePrinter.print("HostGroup ${yellow(it)} already exists on SaaS, deploy skipped") }
                deployResults.add(ResultEntry(serverName, "HostGroup", existHostGroups.size, ResultStatusEnum.ALREADY_EXISTS))
            }
            val hostGroupResults =
                hostGroupsToImport.map { item -> item.key to apiClient.deployHostGroup(serverName, item.key, item.value) }
            logResults(hostGroupResults, serverName, "HostGroup")
            logger.info("END Deploy HostGroup")
        }

        private fun deployAiPlugins(
            packageReader: PackageReader,
            apiClient: AAPIClient
        ) {
            // Gated by the deployAiPlugins setting of Qualify's configuration. When it is off,
            // nothing is deployed and no row is added.
            if (!Qualify.configuration.deployAiPlugins) {
                logger.info("SKIP Deploy AI Plugins - disabled by `deployAiPlugins` in data/configuration.json")
                return
            }
            val aiPluginsFiles = packageReader.readAiPluginsFiles()
            val aiPluginsResults =
                aiPluginsFiles.map { file -> file.name to apiClient.deployCtmAiJobTypePlugin(file) }
            // Plugins are not tied to a server, so their rows carry an empty server name. Each
            // plugin file is labeled by its file name.
            logResults(aiPluginsResults, "", "AI Plugin")
            logger.info("END Deploy AI Plugins")
        }

        /**
         * Turns one entity's results into rows of deployResults: at most one row each for SUCCESS,
         * ALREADY_EXISTS and FAILED, or a single NONE row when there are no results.
         */
        @VisibleForTesting
        internal fun <T> logResults(
            results: List<Pair<String, Either<ApiFailure, T>>>,
            serverName: String,
            entityName: String
        ) {
            val totalCount = results.size
            val apiResults = results.map { it.second }
            val okCount = apiResults.count { it.isRight() }

            // Counts Left results whose ApiFailure message isAapiAlreadyExistsMessage accepts.
            val alreadyExistsCount =
                apiResults.filter { it.isLeft() }.map {
                    when (it) {
                        is Either.Right<T> -> ""
                        is Either.Left<ApiFailure> -> it.value.message
                    }
                }.count { isAapiAlreadyExistsMessage(it) }
            // The failed count is whatever is neither ok nor already-existing. For example, 5
            // results with 2 Right, 2 Left "already exists" and 1 other Left give rows of SUCCESS
            // 2, ALREADY_EXISTS 2 and FAILED 1.
            val failedCount = totalCount - okCount - alreadyExistsCount
            // An empty result list still adds a NONE row with count 0, so the entity appears in
            // the table.
            if (totalCount == 0)
                deployResults.add(ResultEntry(serverName, entityName, 0, ResultStatusEnum.NONE))
            if (okCount > 0)
                deployResults.add(ResultEntry(serverName, entityName, okCount, ResultStatusEnum.SUCCESS))
            if (alreadyExistsCount > 0)
                deployResults.add(
                    ResultEntry(
                        serverName,
                        entityName,
                        alreadyExistsCount,
                        ResultStatusEnum.ALREADY_EXISTS
                    )
                )
            if (failedCount > 0)
                deployResults.add(ResultEntry(serverName, entityName, failedCount, ResultStatusEnum.FAILED))
            // Collects entity names from the Left results for the FAILED list printed at the end
            // of import, paired with the entity type.
            results.filter { it.second.isLeft() }.filterNot {
                isAapiAlreadyExistsMessage(it.second)
            }.forEach { failedEntities.add(entityName to it.first) }
        }
    }
}
