/*
 * Parses the qualification tool's command line and turns it into per-server Arguments and EM
 * database parameters. parseArguments runs picocli with the same @file and default parameters file
 * handling as the migration commands, and it ends the process on a non-zero status.
 * parseArgumentsQualification then builds the Arguments for one server, taking the database
 * settings from parseDbParams, which fills blanks from Context.dbProperties.
 */
package com.zaldetra.ctmconvert.onequalify

import com.zaldetra.ctmconvert.Action
import com.zaldetra.ctmconvert.Arguments
import com.zaldetra.ctmconvert.Context
import com.zaldetra.ctmconvert.databaseCommon.DatabaseType
import com.zaldetra.ctmconvert.defaultDbPort
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseParameters
import com.zaldetra.ctmconvert.onemigrate.arguments.EmDatabaseArguments
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.Callable
import kotlin.system.exitProcess
import picocli.CommandLine
import picocli.CommandLine.Option

/** Arguments of the qualification tool: the EM Automation API login and the EM database. */
@CommandLine.Command(name = "saasMigration", defaultValueProvider = CommandLine.PropertiesDefaultProvider::class, showAtFileInUsageHelp = true)
class ArgumentsQualification(@field:CommandLine.Mixin val emDatabase: EmDatabaseArguments = EmDatabaseArguments()) :
    DbArguments by emDatabase, Callable<Int> {
    /**
     * Injected by picocli and used only to build the ParameterException for an unreadable -@ file.
     */
    @CommandLine.Spec
    private var spec: CommandLine.Model.CommandSpec? = null

    @Option(names = ["-e", "--onprem-api-endpoint"], description = ["Control-M/EM Automation API endpoint"], defaultValue = "")
    var apiEndpoint = ""

    @Option(names = ["-u", "--onprem-api-user"], description = ["Control-M/EM Automation API user"], required = true)
    var apiUser = ""

    @Option(names = ["-p", "--onprem-api-pass"], description = ["Control-M/EM Automation API password"], required = true)
    var apiPassword = ""

    @Option(names = ["-skiplcp"], description = ["Without the local connection profiles qualification"])
    var skipQualificationLcp = false

    @Option(names = ["-filterNameAgentQualification"], description = ["Only the agents whose name matches the pattern (* for any characters)"], defaultValue = "")
    var agentNameFilter = ""

    /** PropertiesDefaultProvider reads the default option values from this file. */
    @Option(names = ["-@"])
    fun setDefaultProviderPath(path: File) {
        // The property name contains saasMigration, matching the command name that
        // PropertiesDefaultProvider uses for its lookup.
        if (path.canRead()) System.setProperty("picocli.defaults.saasMigration.path", path.toString())
        else spec?.let { throw CommandLine.ParameterException(it.commandLine(), "ERROR: file not found: $path") }
    }

    /**
     * Returning 0 makes execute report success once parsing and the -@ check pass.
     */
    override fun call(): Int = 0
}

/**
 * Parses the arguments, "@FILE" or the default inputParameters/parameters.txt giving default
 * values; after a usage error (printed by the handler) the process ends with picocli's status.
 */
fun parseArguments(args: Array<String>, parameterExceptionHandler: ParameterExceptionHandler): ArgumentsQualification {
    val arguments = ArgumentsQualification()
    val fixedArgs = args.map { if (it.startsWith("@")) "-$it" else it }
    // Overwritten options are allowed, so an option given twice keeps the last value. The default
    // file is appended only when no -@ argument exists; for example, ["@my.txt"] becomes
    // ["-@my.txt"] and gets no second file.
    val status = CommandLine(arguments).setOverwrittenOptionsAllowed(true).setTrimQuotes(true)
        .setParameterExceptionHandler(parameterExceptionHandler).setCommandName("saasMigration")
        .execute(*(if (fixedArgs.any { it.startsWith("-@") }) fixedArgs else fixedArgs + "-@inputParameters/parameters.txt").toTypedArray())
    // exitProcess does not return, so the arguments are returned only after a zero status.
    if (status != 0) exitProcess(status)
    return arguments
}

/** The arguments of one Control-M/Server's qualification. */
fun parseArgumentsQualification(action: Action, serverName: String, arguments: ArgumentsQualification): Arguments = Arguments(
    arguments.apiEndpoint, serverName, arguments.apiUser, arguments.apiPassword, "output-$serverName", parseDbParams(arguments),
    action, "libmemsymControlFile.txt", reportDirectory().toString(), serverName, arguments.agentNameFilter
)

/** Where the qualification reports are written. */
fun reportDirectory(): Path = Paths.get("report")

/** The database arguments, blank ones taken from the EM installation's settings; EMPTY when none is given. */
fun parseDbParams(arguments: DbArguments): EmDatabaseParameters = with(arguments) {
    // EMPTY is returned only when all seven values are blank. A lone --db-password already leads
    // to a full parameter set filled from the installation's values.
    if (listOf(dbType, dbHost, dbPort, dbName, dbUser, dbPassword, dbConnectionString).all { it.isBlank() }) return EmDatabaseParameters.EMPTY
    val defaults = Context.dbProperties
    // A given type is passed to DatabaseType.make; a blank one takes the installed type.
    val type = if (dbType.isBlank()) defaults.type else DatabaseType.make(dbType)
    // The password has no fallback. The installed port is used only when the type matches the
    // installed type; an Oracle installation with --db-type PostgreSQL and no port gets
    // defaultDbPort for PostgreSQL.
    EmDatabaseParameters(
        dbUser.ifBlank { defaults.user }, dbPassword, dbName.ifBlank { defaults.dbName }, dbHost.ifBlank { defaults.host },
        dbPort.ifBlank { if (type == defaults.type) defaults.port else defaultDbPort(type) }, type, dbConnectionString
    )
}
