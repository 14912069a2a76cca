package com.zaldetra.ctmconvert.onequalify

import com.zaldetra.ctmconvert.Action
import com.zaldetra.ctmconvert.Arguments
import com.zaldetra.ctmconvert.Context
import com.zaldetra.ctmconvert.databaseCommon.DatabaseType
import com.zaldetra.ctmconvert.defaultDbPort
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseParameters
import java.nio.file.Path
import java.nio.file.Paths

private const val EM_QUALIFICATION_ISSUE = "EM qualification, the qualify command, and the qualification tool mains (J2, J9, J10)"

/** Arguments of the qualification tool: the EM Automation API login and the EM database. */
class ArgumentsQualification : DbArguments by EmptyDbArguments {
    var apiEndpoint = ""
    var apiUser = ""
    var apiPassword = ""
    var skipQualificationLcp = false
}

fun parseArguments(args: Array<String>, parameterExceptionHandler: ParameterExceptionHandler): ArgumentsQualification =
    TODO(EM_QUALIFICATION_ISSUE)

/** The arguments of one Control-M/Server's qualification. */
fun parseArgumentsQualification(action: Action, serverName: String, arguments: ArgumentsQualification): Arguments =
    TODO(EM_QUALIFICATION_ISSUE)

/** Where the qualification reports are written. */
fun reportDirectory(): Path = Paths.get("report")

/** The database arguments, blank ones taken from the EM installation's settings; EMPTY when none is given. */
fun parseDbParams(arguments: DbArguments): EmDatabaseParameters = with(arguments) {
    if (listOf(dbType, dbHost, dbPort, dbName, dbUser, dbPassword, dbConnectionString).all { it.isBlank() }) return EmDatabaseParameters.EMPTY
    val defaults = Context.dbProperties
    val type = if (dbType.isBlank()) defaults.type else DatabaseType.make(dbType)
    EmDatabaseParameters(
        dbUser.ifBlank { defaults.user }, dbPassword, dbName.ifBlank { defaults.dbName }, dbHost.ifBlank { defaults.host },
        dbPort.ifBlank { if (type == defaults.type) defaults.port else defaultDbPort(type) }, type, dbConnectionString
    )
}
