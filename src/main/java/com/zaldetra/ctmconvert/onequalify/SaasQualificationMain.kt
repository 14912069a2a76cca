/*
 * Runs a full SaaS qualification: it checks prerequisite files, qualifies Control-M/EM through an
 * AppFactory-backed EMQualificationMain, and then runs a Control-M/Server qualification for each
 * UNIX server the EM tool returns. It then writes a server metadata workbook, zips the per-server
 * output folders, lists any expected reports missing from the report directory and combines all
 * return codes. Both entry points run inside handleExceptions, so any Throwable is logged and
 * becomes return code 1. logger.prefix is shared state: it is set for each phase and reset to
 * empty after the server loop.
 */
package com.zaldetra.ctmconvert.onequalify

import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.Action
import com.zaldetra.ctmconvert.Configuration
import com.zaldetra.ctmconvert.DataZipper
import com.zaldetra.ctmconvert.InstalledVersionsParser
import com.zaldetra.ctmconvert.Main
import com.zaldetra.ctmconvert.ServerMetadataExcelFile
import com.zaldetra.ctmconvert.ctmServerQualificationReportName
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseImpl
import com.zaldetra.ctmconvert.databaseCommon.Server
import com.zaldetra.ctmconvert.extensions.createOrCleanUpDirectories
import com.zaldetra.ctmconvert.extensions.fullPathString
import com.zaldetra.ctmconvert.green
import com.zaldetra.ctmconvert.yellow
import com.zaldetra.ctmconvert.zipNameTimestamp
import com.zaldetra.ctmconvert.qualify.EMQualificationMain
import com.zaldetra.ctmconvert.qualify.EM_QUALIFICATION_REPORT
import com.zaldetra.ctmconvert.qualify.databaseExtractor.getCtmKeyPath
import com.zaldetra.ctmconvert.qualify.excelUtils.ctmServerQualificationSelfHostedReportName
import com.zaldetra.ctmconvert.qualify.factory.AppFactory
import com.zaldetra.ctmconvert.qualify.factory.emHomePath
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.io.path.name
import kotlin.time.Duration.Companion.minutes

class SaasQualificationMain {

    /**
     * Builds its dependencies from raw command-line arguments and delegates to the other start.
     * Parameter errors print a usage text that includes scriptPath. If the login result's first
     * element is null, it returns 1 before the database connection is opened.
     */
    @Deprecated("used in the old Qualification Tool")
    fun start(
            args: Array<String>,
            scriptPath: String,
            configuration: Configuration
    ): Int {
        return handleExceptions {
            val argumentsQualification = parseArguments(
                    args,
                    parameterExceptionHandler = ParameterExceptionHandler { msg ->
                        compositePrinter.print(
                                """
                |$msg
                |Usage:
                |$scriptPath -u <Control-M/EM_Username> -p <Control-M/EM_Password>
            """.trimMargin()
                        )
                    })
            val dbConnection = getDbConnection(argumentsQualification)
            val aapiClient = aapiClientLogin(
                    configuration.automationApiClientReadTimeOut,
                    argumentsQualification.apiUser,
                    argumentsQualification.apiPassword,
                    listOf(argumentsQualification.apiEndpoint)
            ).first ?: return@handleExceptions 1
            val database = dbConnection.connect()

            start(
                    argumentsQualification,
                    configuration,
                    emDatabase = EmDatabaseImpl(database, queryTimeOut = 15.minutes),
                    aapiClient
            )
        }
    }

    fun start(
            arguments: ArgumentsQualification,
            configuration: Configuration,
            emDatabase: EmDatabase,
            aapiClient: AAPIClient
    ): Int {
        return handleExceptions {
            checkRequiredFiles()
            // Overwrites the endpoint with the client's base path, so the per-server arguments
            // derived later carry that value.
            arguments.apiEndpoint = aapiClient.apiClient.basePath
            // The predicate matches only files whose names end in .xlsx.
            createOrCleanUpDirectories(reportDirectory()) { file -> file.name.endsWith(".xlsx") }

            compositePrinter.print("Starting Control-M/EM Qualification")
            logger.prefix = "qualify"
            val qualificationFactory =
                    AppFactory(
                            logger = logger,
                            aapiClient = aapiClient,
                            emDatabase = emDatabase
                    )

            val qualificationTool = EMQualificationMain(
                    qualificationFactory,
                    reportDirectory()
            )

            val qualificationCode = qualificationTool.start(
                    isAgentQualification = false,
                    emVersion = configuration.version,
                    emSaasVersion = configuration.targetSaasVersion,
                    queryTimeOut = configuration.databaseTransactionTimeOut
            )

            compositePrinter.print("Control-M/EM Qualification has ended")
            val allServers = qualificationTool.getAllServers(
                    emSaasVersion = configuration.targetSaasVersion,
                    queryTimeOut = configuration.databaseTransactionTimeOut
            )
            // Only servers whose platform equals "UNIX" exactly get a server-level qualification.
            // Every server still goes into the metadata workbook and the expected self-hosted
            // report list.
            val unixServerNames = allServers
                    .filter { server -> server.platform == "UNIX" }
                    .map { server -> server.serverName }

            // Servers are qualified one after another, each with a new Main, a connection from
            // emDatabase, and arguments derived from the EM arguments under
            // Action.Q_CtmServerOnly. An exception here skips the remaining servers, the workbook
            // and the zip, because handleExceptions returns 1.
            val returnCodes = unixServerNames.map { serverName ->
                compositePrinter.print("Starting Control-M/Server Qualification for ${serverName.yellow()}")
                logger.prefix = serverName
                val returnCode = Main(configuration).startQualification(
                        emDatabase.connection(),
                        serverName,
                        parseArgumentsQualification(Action.Q_CtmServerOnly, serverName, arguments)
                )
                compositePrinter.print("Control-M/Server Qualification for ${serverName.yellow()} has ended")
                returnCode
            }
            // Clears the prefix so later log lines are not tagged with the last server's name.
            logger.prefix = ""

            ServerMetadataExcelFile(
                    reportDirectory()
                            .resolve("migration_metadata.xlsx")
            ).create(allServers)
            zipResults(unixServerNames)
            printMissedReports(allServers, unixServerNames)
            // The EM code is appended after the per-server codes. With two UNIX servers, the list
            // passed on has three entries.
            aggregateReturnCode(returnCodes + qualificationCode)
        }
    }

    private fun printMissedReports(
            servers: List<Server>,
            unixServerNames: List<String>
    ) {
        // Expects one EM report, one self-hosted report per server of any platform, and one server
        // report per UNIX server. For example, 3 servers of which 2 are UNIX give 1 + 3 + 2 = 6
        // names.
        val expectedReports =
                listOf(EM_QUALIFICATION_REPORT) +
                        servers.map { server -> ctmServerQualificationSelfHostedReportName(server.serverName) } +
                        unixServerNames.map { serverName -> ctmServerQualificationReportName(serverName) }
        val reportDir = reportDirectory()
        val missedReports = expectedReports.filter { name ->
            val path = reportDir.resolve(name)
            Files.notExists(path)
        }
        // Prints nothing when every expected file exists. Otherwise it prints the missing names
        // one per line.
        if (missedReports.isNotEmpty()) {
            compositePrinter.error(
                    """The following reports were not generated due to the errors indicated above:
                    |${missedReports.joinToString("\n")}""".trimMargin()
            )
        }
    }

    /**
     * Neither check stops the run; each only prints an error saying the EM qualification will be
     * partial. A null key path is handled the same as an unreadable file.
     */
    private fun checkRequiredFiles() {
        if (!Files.isReadable(InstalledVersionsParser().installedVersionsFilePath())) {
            compositePrinter.error("installed-versions.txt was not found. Control-M/EM Qualification is partial")
        }
        val ctmKeyPath = getCtmKeyPath(emTopDir = emHomePath())
        if (ctmKeyPath == null || !Files.isReadable(ctmKeyPath)) {
            compositePrinter.error("ctm_key.txt was not found. Control-M/EM Qualification is partial")
        }
    }

    /**
     * Catches Throwable, so Errors are also turned into return code 1. The finally block logs the
     * end message on both success and failure.
     */
    private fun handleExceptions(function: () -> Int): Int {
        return try {
            function()
        } catch (e: Throwable) {
            logger.error("Control-M SaaS Qualification Tool failed", e)
            1
        } finally {
            logger.info("Control-M SaaS Qualification Tool ended")
        }
    }

    private fun zipResults(serverNames: List<String>) {
        // The folder paths are relative, named output-<serverName>, and zipped against
        // Paths.get(""), the current working directory.
        val outputFolders = serverNames.map { serverName -> Paths.get("output-$serverName") }
        val zipper = DataZipper(
                logger,
                "ControlMSaasQualificationResults_${zipNameTimestamp()}.zip"
        )
        val rootDir = Paths.get("")
        val zipPath = zipper.zip(rootDir, outputFolders)
        // A null result from zip is reported as an error message rather than thrown, so it does
        // not change the return code.
        if (zipPath != null)
            compositePrinter.print("The results saved: ${fullPathString(zipPath).green()}")
        else
            compositePrinter.error("Unable to create ZIP file with results")
    }
}
