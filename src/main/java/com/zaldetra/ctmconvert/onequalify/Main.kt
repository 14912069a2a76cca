/*
 * Runs the qualification tool and holds its shared console, login and database helpers. main
 * installs ANSI console support, reads the configuration, runs SaasQualificationMain with a script
 * name chosen for the OS, and exits with the returned status. Output goes through
 * compositePrinter, which is built from a console printer and a logger-backed printer. Automation
 * API login tries each given endpoint in order and falls back to one typed at the console.
 * getDbConnection first tries the library connector, then uses supplied or console-entered
 * parameters, and checks the connection before returning it.
 */
package com.zaldetra.ctmconvert.onequalify

import arrow.core.Either
import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.AAPIClientBuilder
import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.CompositePrinter
import com.zaldetra.ctmconvert.ConsolePrinter
import com.zaldetra.ctmconvert.Context
import com.zaldetra.ctmconvert.LoggerPrinter
import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.InstalledVersionsParser
import com.zaldetra.ctmconvert.readConfiguration
import com.zaldetra.ctmconvert.fixApiEndpoint
import com.zaldetra.ctmconvert.yellow
import com.zaldetra.ctmconvert.defaultDbPort
import com.zaldetra.ctmconvert.databaseCommon.DatabaseConnection
import com.zaldetra.ctmconvert.databaseCommon.DatabaseType
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseImpl
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseParameters
import com.zaldetra.ctmconvert.databaseCommon.buildConnection
import com.zaldetra.ctmconvert.qualify.databaseExtractor.DataBaseConnector
import java.util.Scanner
import kotlin.math.abs
import kotlin.system.exitProcess
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import org.fusesource.jansi.AnsiConsole

const val TOOL_NAME = "Control-M SaaS Qualification Tool"
private const val EM_Q_NAME = "Control-M/EM Qualification"
private const val SERVER_Q_NAME = "Control-M/Server Qualification"

internal val logger = CommonLoggerImpl
/**
 * Built from ConsolePrinter and LoggerPrinter(logger), so prompts and results printed here can
 * also reach the log.
 */
internal val compositePrinter = CompositePrinter(
    arrayOf<Printer>(
        ConsolePrinter,
        LoggerPrinter(logger)
    )
)


@Deprecated("used in the old Qualification Tool")
fun main(args: Array<String>) {
    // Set before systemInstall so that the installed console sees the property.
    System.setProperty("jansi.passthrough", "true")
    AnsiConsole.systemInstall()

    val configuration = readConfiguration()
    compositePrinter.print("Starting $TOOL_NAME " + configuration.version)
    val status = SaasQualificationMain().start(
        args, if (isWindows()) "SaasQualificationTool.bat"
        else "SaasQualificationTool.sh", configuration
    )
    compositePrinter.print("$TOOL_NAME has ended")
    AnsiConsole.systemUninstall()
    // Exits with the status returned by start, after ANSI support has been uninstalled.
    exitProcess(status)
}

/**
 * Returns (client, token, apiVersion), or (null, "", "") on failure. For endpoints [a, b]: if a
 * fails with 404, b is tried; if a fails with 401, the call returns at once without trying b or
 * prompting. An empty list goes straight to the console prompt.
 */
fun aapiClientLogin(timeout: Duration, apiUser: String, apiPassword: String, apiEndpoints: List<String>)
        : Triple<AAPIClient?, String, String> {
    for (endpoint in apiEndpoints) {
        val loginResult = loginToEndpoint(timeout, apiUser, apiPassword, endpoint)
        if (loginResult.client != null) return Triple(loginResult.client, loginResult.token, loginResult.apiVersion)
        // Authorization or server errors: trying further endpoints would not help
        if (loginResult.errorCode in listOf(401, 403, 500)) return Triple(null, "", "")
    }

    // Reached only when every endpoint failed with a null error code or a code other than 401, 403
    // or 500.
    val newEndpoint = readEndpointFromConsole()
    return if (newEndpoint.isNotEmpty()) {
        val loginResult = loginToEndpoint(timeout, apiUser, apiPassword, newEndpoint)
        Triple(loginResult.client, loginResult.token, loginResult.apiVersion)
    } else Triple(null, "", "")
}

/**
 * Logs in with a generic client from forServer. On success it builds a second client with
 * forAAPIVersion for the version reported by login, reusing the first client's underlying
 * apiClient.
 */
private fun loginToEndpoint(timeout: Duration, apiUser: String, apiPassword: String, apiEndpoint: String): ApiLoginInfo {
    logger.info("Login to $apiEndpoint with user $apiUser")
    val fixedEndpoint = fixApiEndpoint(apiEndpoint)
    val aapiClientBuilder = AAPIClientBuilder(timeout, logger, compositePrinter)
    val apiClient = aapiClientBuilder.forServer(fixedEndpoint)
    return when (val loginResult = apiClient.login(apiUser, apiPassword)) {
        is Either.Right -> {
            // A missing version becomes "" and is still passed to forAAPIVersion.
            val apiVersion = loginResult.orNull()?.version ?: ""
            val client = aapiClientBuilder.forAAPIVersion(fixedEndpoint, apiVersion, apiClient.apiClient)
            compositePrinter.print("\u001b[0;92mV\u001b[0m Connected to AAPI Client on ${client.apiClient.basePath}")
            ApiLoginInfo(client, apiVersion, loginResult.orNull()?.token ?: "")
        }

        is Either.Left -> {
            val exception = loginResult.value.apiException
            logger.info("Failed to Login to $apiEndpoint with user $apiUser: $exception")
            // errorCode is null when the failure carries no apiException, so the caller's
            // 401/403/500 check does not match and the next endpoint is tried.
            ApiLoginInfo(null, "", "", exception?.code)
        }
    }
}

/**
 * Opens a new Scanner on System.in on each call and returns "" when Enter is pressed alone. The
 * input is not trimmed, so "  " counts as an endpoint.
 */
fun readEndpointFromConsole(): String {
    compositePrinter.print(
        "\u001b[0;92m?\u001b[0m Please provide Control-M/EM Automation API endpoint " +
                "(press Enter to exit):"
    )
    val userInput: String = Scanner(System.`in`).nextLine()
    if (userInput.isNotEmpty()) {
        return fixApiEndpoint(userInput).also {
            logger.info("User input for AAPI endpoint: $userInput  ->  $it")
        }
    }
    return ""
}

fun isWindows(): Boolean {
    // Lowercased so that a name such as "Windows 10" matches the "win" prefix.
    val os = System.getProperty("os.name").lowercase()
    return os.startsWith("win")
}

/**
 * The steps run in order. The library connector is tried only when no connection string was given,
 * and its failures are logged and swallowed. Empty parameters are then read from the console.
 * Finally the built connection is verified, and a failed check prints the error and throws a
 * RuntimeException.
 */
fun getDbConnection(arguments: DbArguments): DatabaseConnection {
    var dbParams = parseDbParams(arguments)
    logger.info("Database Parameters: $dbParams")
    if (dbParams.connectionString.count() == 0) {
        val qualificationToolConnection: DatabaseConnection? = try {
            DataBaseConnector(logger, null).databaseConnection()
        } catch (e: Throwable) {
            logger.error("Unable to create database connection from ctmem library", e)
            null
        }
        if (qualificationToolConnection != null) return qualificationToolConnection
    }

    if (dbParams.isEmpty()) {
        compositePrinter.print(
            """
                Database credentials unavailable (EM ${emVersion()}).
                Please configure database connection parameters manually:
                """.trimIndent()
        )
        dbParams = readDbParamsFromConsole()
    }

    val conn = buildConnection(dbParams)

    return try {
        logger.info("Check Database connection $conn")
        val database = conn.connect()
        // The connected database is used only for this one-minute check; the unconnected conn is
        // what gets returned.
        EmDatabaseImpl(database, 1.minutes).checkConnection()
        conn
    } catch (ex: Throwable) {
        logger.error("Database check connection error", ex)
        val msg = """
                Database credentials unavailable (EM ${emVersion()}).
                Please check and correct database connection parameters.
                Used connection: $conn
                """.trimIndent()
        compositePrinter.error(msg)
        throw RuntimeException(msg)
    }
}

/**
 * Asks for type, user, password, host, port and database name, in that order. A blank answer takes
 * the matching Context.dbProperties value, except the password, which has no default.
 */
private fun readDbParamsFromConsole(): EmDatabaseParameters {
    val scanner = Scanner(System.`in`)
    val dbProperties = Context.dbProperties

    val dbType = readFromConsole(
        scanner,
        "Database type, 1 - PostgreSQL,  2 - Oracle or  3 - MSSQL (or Enter to use " +
                "${dbProperties.type.toString().yellow()})"
    )
        .let { dbType(it, dbProperties.type) }

    // Any answer other than blank, 1, 2 or 3 ends the process with status 1.
    if (dbType == DatabaseType.UNKNOWN) {
        compositePrinter.error("Incorrect input for Database Type")
        exitProcess(1)
    }

    val dbUser: String = readFromConsole(
        scanner,
        "Database user name (or Enter to use ${dbProperties.user.yellow()}):"
    )
    val dbUsername = dbUser.ifEmpty { dbProperties.user }

    val dbPwd: String = readPasswordFromConsole("Database user password:")

    val dbHost: String = readFromConsole(
        scanner,
        "Database hostname (or Enter to use ${dbProperties.host.yellow()}):"
    )
    val dbHostname = dbHost.ifEmpty { dbProperties.host }

    // The configured port applies only when the configured type is kept. For example, with
    // PostgreSQL configured and "2" chosen, the default becomes defaultDbPort(Oracle).
    val defaultPort = if (dbType == dbProperties.type) dbProperties.port
    else defaultDbPort(dbType)
    val dbPort: String = readFromConsole(
        scanner,
        "Database port (or Enter to use ${defaultPort.yellow()}):"
    )
    val dbPortNumber = dbPort.ifEmpty { defaultPort }

    val dbName: String = readFromConsole(
        scanner,
        "Database name (or Enter to use ${dbProperties.dbName.yellow()}):"
    )
    val dbDbName = dbName.ifEmpty { dbProperties.dbName }

    return EmDatabaseParameters(
        dbUsername, dbPwd, dbDbName, dbHostname, dbPortNumber, dbType
    )
}

/**
 * A blank answer keeps the configured type. Matching is exact, so "01" gives UNKNOWN.
 */
private fun dbType(index: String, defaultType: DatabaseType): DatabaseType = when (index) {
    "" -> defaultType
    "1" -> DatabaseType.PostgreSQL
    "2" -> DatabaseType.Oracle
    "3" -> DatabaseType.MSSQL
    else -> DatabaseType.UNKNOWN
}

private fun readFromConsole(scanner: Scanner, message: String): String {
    compositePrinter.print("\u001b[0;92m?\u001b[0m $message")
    // Trimmed, so " 1 " selects PostgreSQL and a line of spaces counts as blank.
    val value = scanner.nextLine().trim()
    logger.info("User input for $message  -> $value")
    return value
}

private fun readPasswordFromConsole(message: String): String {
    compositePrinter.print("\u001b[0;92m?\u001b[0m $message")
    // Reads the password without echo, and unlike readFromConsole it does not log the value.
    val pwd = System.console().readPassword()
    return String(pwd)
}

private fun emVersion(): String {
    val installedVersionsParser = InstalledVersionsParser()
    // Used only inside the database error messages, so a missing EM install shows as "Undefined
    // Version".
    return installedVersionsParser.newestInstalledEMVersion() ?: "Undefined Version"
}

/**
 * Sums absolute values so that negative codes cannot cancel positive ones. For example, [1, -1, 0]
 * gives 2, while an empty list or all zeros gives 0.
 */
fun aggregateReturnCode(returnCodes: List<Int>) =
    returnCodes.sumOf { abs(it) }
