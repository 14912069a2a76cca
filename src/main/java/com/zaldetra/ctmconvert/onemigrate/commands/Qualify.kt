/*
 * Holds process-wide state for the qualify commands in one companion object: a lazily read
 * configuration, DB arguments set through configureDbArguments, and a lazily opened EM database
 * connection paired with its database type. qualifyFull parses the command line, stores the DB
 * arguments and logs in to the automation API. It then rebuilds an argument set from that login
 * and hands it to SaasQualificationMain with the live connection. qualifyForExport runs EM-level
 * and per-server qualifiers over data extracted once, prints the results and returns whether every
 * test passed. configureDbArguments must run before anything first touches the connection, because
 * the connection reads dbArguments only once.
 */
package com.zaldetra.ctmconvert.onemigrate.commands

import com.zaldetra.ctmconvert.Context
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.getOrThrow
import com.zaldetra.ctmconvert.databaseCommon.orEmpty
import com.zaldetra.ctmconvert.onemigrate.compositePrinter
import com.zaldetra.ctmconvert.onemigrate.helpQualify
import com.zaldetra.ctmconvert.onemigrate.logger
import com.zaldetra.ctmconvert.onemigrate.printHelp
import com.zaldetra.ctmconvert.onemigrate.withExt
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsAapi
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsQualify
import com.zaldetra.ctmconvert.onequalify.DbArguments
import com.zaldetra.ctmconvert.onequalify.EmptyDbArguments
import com.zaldetra.ctmconvert.onequalify.ParameterExceptionHandler
import com.zaldetra.ctmconvert.onequalify.SaasQualificationMain
import com.zaldetra.ctmconvert.onequalify.aapiClientLogin
import com.zaldetra.ctmconvert.onequalify.getDbConnection
import com.zaldetra.ctmconvert.onequalify.parseArguments
import com.zaldetra.ctmconvert.qualify.databaseExtractor.DataBaseConnector
import com.zaldetra.ctmconvert.qualify.databaseExtractor.DataExtractor
import com.zaldetra.ctmconvert.qualify.databaseExtractor.ExtractedData
import com.zaldetra.ctmconvert.qualify.factory.emHomePath
import com.zaldetra.ctmconvert.qualify.qualifiers.CJKUseQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.CtmKeyQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.EmQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.EmVersionQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.ServerNameQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.ServerOsQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.TimeZoneManagedFlagQualifierV22
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.currentSaasVersion
import com.zaldetra.ctmconvert.red
import com.zaldetra.ctmconvert.readConfiguration

import java.nio.file.Paths
import java.util.Locale

import org.apache.maven.artifact.versioning.DefaultArtifactVersion

class Qualify {
    companion object {
        val MINIMUM_EM_VERSION_TZ_MANAGED = DefaultArtifactVersion("9.0.22.000")

        /**
         * Computed on first access and then reused; extracting opens the lazy database connection,
         * so DB arguments must already be configured.
         */
        private val extractedData by lazy {
            extractData()
        }

        val configuration by lazy {
            readConfiguration()
        }

        /**
         * Stays EmptyDbArguments until configureDbArguments is called; reassigning it after the
         * connection below has been created does not change that connection.
         */
        private var dbArguments: DbArguments = EmptyDbArguments

        fun configureDbArguments(arguments: DbArguments) {
            dbArguments = arguments
        }

        /** Lazy connection to EM database */
        private val database: Pair<EmDatabase, String> by lazy {
            // Runs once, using the configured transaction timeout; the paired type string feeds
            // extractData and the Oracle check in qualifyForExport.
            val dbConnection = getDbConnection(dbArguments)
            val connector = DataBaseConnector(logger, dbConnection)
            val connection = connector.connectToEmDatabase(configuration.databaseTransactionTimeOut)
            connection to connection.dbType()
        }

        /** EM db connection */
        fun database(): EmDatabase = database.first

        /**
         * An explicit non-blank endpoint is used alone; otherwise the endpoints stored in the EM
         * database are tried, which opens the database connection.
         */
        fun aapiClient(aapi: ArgumentsAapi) = aapiClientLogin(
            configuration.automationApiClientReadTimeOut,
            aapi.apiUser(),
            aapi.apiPassword(),
            if (aapi.apiEndpoint().isNotBlank()) listOf(aapi.apiEndpoint()) else database().getAapiEndpoints().orEmpty(),
        )

        fun qualifyFull(args: Array<String>): Int {
            printHelp(args) { helpQualify() }
            val arguments = ArgumentsQualify.parse(args, compositePrinter)
            configureDbArguments(arguments.emDatabase)
            // A login result with no client in its first slot ends the command with exit code 1.
            val aapiClient = aapiClient(arguments.aapi).first ?: return 1

            // Rebuilds the arguments in the form parseArguments expects, taking the endpoint from
            // the logged-in client's base path so the endpoint actually resolved is the one
            // reused; on a parse error the message is printed with a usage line.
            val config = parseArguments(
                arrayOf(
                    "-u",
                    arguments.aapi.apiUser,
                    "-p",
                    arguments.aapi.apiPassword,
                    "-e",
                    aapiClient.apiClient.basePath
                ),
                parameterExceptionHandler = ParameterExceptionHandler { msg ->
                    compositePrinter.print("""
                        |$msg
                        |Usage: ${withExt("ctm-saas-migrate.")} qualify -u <Control-M/EM_Username> -p <Control-M/EM_Password>
                    """.trimMargin())
                }
            ).also { it.skipQualificationLcp = arguments.quicker }

            // Both quick and quicker set quickMode to 1 on a copy, leaving the shared
            // configuration unchanged; quicker also sets skipQualificationLcp above.
            val qualificationConfiguration = when {
                arguments.quick || arguments.quicker -> configuration.copy(quickMode = 1)
                else -> configuration
            }
            val status = SaasQualificationMain().start(config, qualificationConfiguration, database(), aapiClient)
            // A non-zero status is returned unchanged after the qualify help is printed.
            return if (status == 0) status else status.also { helpQualify() }
        }

        fun emVersion() = DefaultArtifactVersion(Context.emVersion)

        /**
         * The fold maps its first branch to 0, so the result is true only when a count above zero
         * is present.
         */
        fun jobsWithTimeZoneExist(): Boolean = extractedData.jobsWithTimeZoneCount.fold({ 0L }, { it }) > 0

        /**
         * getOrThrow raises if the server list could not be extracted; only UNIX servers not named
         * in selfHostedServers remain.
         */
        fun unixServerNames(selfHostedServers: List<String>): List<String> =
            extractedData.serversList.getOrThrow()
                .filter { it.platform == "UNIX" }
                .map { it.serverName }
                .filter { it !in selfHostedServers }

        fun qualifyForExport(selfHostedServers: List<String>, verbose: Boolean): Boolean {
            // Uses the same selection as unixServerNames.
            val serverNames =
                extractedData.serversList.getOrThrow()
                    .filter { it.platform == "UNIX" }
                    .map { it.serverName }
                    .filter { it !in selfHostedServers }

            // apply runs each qualifier's check at once, so the list holds already evaluated
            // results.
            var emQualifiers: List<EmQualifier> = listOf(
                EmVersionQualifier().apply { qualify(extractedData) },
                CtmKeyQualifier().apply { qualify(extractedData) },
            )
            // A case-insensitive substring test, so a type such as "Oracle19" also skips the CJK
            // check.
            if ("ORACLE" !in extractedData.dbType.uppercase(Locale.getDefault())) {
                emQualifiers = emQualifiers + CJKUseQualifier().apply { qualify(extractedData) }
            } else {
                logger.info("CJK Usage Qualifier is not supported for ${extractedData.dbType} Databases")
            }
            if (emVersion() >= MINIMUM_EM_VERSION_TZ_MANAGED) {
                emQualifiers = emQualifiers + TimeZoneManagedFlagQualifierV22().apply { qualify(extractedData) }
            }

            // Two qualifiers per server, so three selected servers add six entries.
            val serverQualifiers = serverNames.flatMap { serverName ->
                listOf<EmQualifier>(
                    ServerNameQualifier().apply { qualifyServer(extractedData, serverName) },
                    ServerOsQualifier().apply { qualifyServer(extractedData, serverName) }
                )
            }

            // Passed tests are listed only in verbose mode, while failures are always printed.
            if (verbose) {
                printQualifiers(
                    emQualifiers + serverQualifiers,
                    "Passed Qualification Tests",
                    "\u001b[0;92mV\u001b[0m"
                ) { it.status == TestStatus.Pass }
            }
            // Any status other than Pass, not just an explicit failure, counts as not passed and
            // makes the result false.
            val notPassedQualificationTestIsFound = printQualifiers(
                emQualifiers + serverQualifiers,
                red("Not Passed Qualification Tests"),
                "\u001b[0;91mX\u001b[0m"
            ) { it.status != TestStatus.Pass }

            return if (notPassedQualificationTestIsFound) {
                false
            } else {
                compositePrinter.print("\u001b[0;92mV\u001b[0m All Qualification Tests passed")
                true
            }
        }

        private fun printQualifiers(
            qualifiers: List<EmQualifier>,
            message: String,
            mark: String,
            checkStatus: (QualificationSummary) -> Boolean
        ): Boolean {
            // Filtering happens on summary rows, so one qualifier can show up in both the passed
            // and the not-passed lists.
            val filteredQualifiers = qualifiers.flatMap { it.toSummaryExcelRows() }.filter(checkStatus)
                .map { "${it.description} ${it.message}" }
            if (filteredQualifiers.isNotEmpty()) {
                compositePrinter.print(
                    """$message:
                    |${filteredQualifiers.joinToString("\n") { line -> "$mark $line" }}
                    """.trimMargin()
                )
            }
            // True exactly when a section was printed, which lets the caller treat "something
            // printed" as "tests matched".
            return filteredQualifiers.isNotEmpty()
        }

        /**
         * Extracts data required for EM qualification.
         */
        fun extractData(): ExtractedData = DataExtractor(
            database.first, logger, Paths.get("./data"), emHomePath(), currentSaasVersion, database.second
        ).extractDataForEmQualify()
    }
}
