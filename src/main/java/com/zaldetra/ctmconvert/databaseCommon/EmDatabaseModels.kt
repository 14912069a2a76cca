package com.zaldetra.ctmconvert.databaseCommon

import org.jetbrains.exposed.sql.Database
import kotlin.time.Duration

private const val DB_ISSUE = "EM database access, its stand-in database, and the EM data extraction"

/** A failed EM database query. */
data class DataBaseFailure(val exception: Throwable)

/** A job found by a query: its folder (table) and name. */
interface BaseResult {
    val tableName: String
    val jobName: String
}

data class Server(val serverName: String, val platform: String)

data class AgentInfo(val logical_name: String, val logical_aliases_names: List<String>)

data class JobsWithApplicationType(override val tableName: String, override val jobName: String) : BaseResult

/** An Application Integrator job-type plug-in as the Automation API returns it. */
data class CtmAiPlugin(val id: String, val rawData: String)

class DailyCount
class OrderMethod
class ActionDestination
class Job
class CommandLineAndEmbeddedScript
class EntitiesCount
class Variable
class SapJobMode
class MftFileVariable
class DoForceJobAction
class UserReport
class SharedUserReport
class PublicViewPoint
class PrivateViewPoint
class NameAndValue
class Usage
class SNMPAlarmParameters
class JobWithDuplicatedResourceNames
class Folder
class JobWithTimeZone
class JobWithNodeId
class JobType
class GlobalEvent
class JobWithConnectionProfile
class Workspace
class ServerAvailability
class CtmVersion
class Parameter
class ServersOs
class JobNameCountGroupByTableId
class JobsCountPerFolder
class AgentMaxConcurrentExecutions

class EmDatabaseImpl(private val database: Database, private val queryTimeOut: Duration) : EmDatabase by TODO(DB_ISSUE) {
    fun checkConnection(): Unit = TODO(DB_ISSUE)
}

/** The values to connect to the EM database with; a JDBC connection string wins over the others. */
data class EmDatabaseParameters(
    val user: String,
    val password: String,
    val dbName: String,
    val host: String,
    val port: String,
    val type: DatabaseType,
    val connectionString: String = ""
) {
    fun isEmpty(): Boolean = this == EMPTY

    companion object {
        val EMPTY = EmDatabaseParameters("", "", "", "", "", DatabaseType.UNKNOWN)
    }
}

class DatabaseConnection {
    fun connect(): Database = TODO(DB_ISSUE)
}

fun buildConnection(parameters: EmDatabaseParameters): DatabaseConnection = TODO(DB_ISSUE)
