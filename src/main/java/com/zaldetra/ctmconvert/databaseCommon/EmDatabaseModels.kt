package com.zaldetra.ctmconvert.databaseCommon

import com.zaldetra.ctmconvert.defaultDbPort
import org.jetbrains.exposed.sql.Database
import java.time.LocalDate
import java.time.LocalDateTime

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

data class DailyCount(val date: LocalDate, val count: Long)
data class OrderMethod(val tableName: String, val orderMethod: String)
data class ActionDestination(override val tableName: String, override val jobName: String, val destination: String) : BaseResult

data class Job(
    override val tableName: String,
    override val jobName: String,
    val applicationType: String,
    val nodeId: String,
    val timeZone: String,
    val application: String,
    val subApplication: String
) : BaseResult

data class CommandLineAndEmbeddedScript(override val tableName: String, override val jobName: String, val commandLine: String, val embeddedScript: String) : BaseResult
data class EntitiesCount(val folders: Long, val jobs: Long)
data class Variable(override val tableName: String, override val jobName: String, val name: String, val value: String) : BaseResult
data class SapJobMode(override val tableName: String, override val jobName: String, val mode: String) : BaseResult
data class MftFileVariable(override val tableName: String, override val jobName: String, val name: String, val value: String) : BaseResult
data class DoForceJobAction(override val tableName: String, override val jobName: String, val forcedTableName: String, val forcedJobName: String) : BaseResult
data class UserReport(val name: String, val owner: String, val type: String)
data class SharedUserReport(val name: String, val owner: String, val type: String)
data class PublicViewPoint(val name: String, val owner: String)
data class PrivateViewPoint(val name: String, val owner: String)
data class NameAndValue(val name: String, val value: String)
/** How often a user ran a tool (emdef, the Automation API), and when last. */
data class Usage(val user: String, val count: Long, val lastUsed: LocalDateTime?)
/** The EM alarm settings: send to SNMP (0 no, 1 SNMP only, 2 SNMP and the alarm list) and the SNMP host. */
data class SNMPAlarmParameters(val sendSnmp: String, val snmpHost: String)
data class JobWithDuplicatedResourceNames(override val tableName: String, override val jobName: String, val resourceName: String) : BaseResult
data class Folder(val tableName: String, val orderMethod: String, val lastUpdate: LocalDateTime)
data class JobWithTimeZone(override val tableName: String, override val jobName: String, val timeZone: String) : BaseResult

data class JobWithNodeId(
    override val tableName: String,
    override val jobName: String,
    val nodeId: String,
    val applicationType: String,
    val application: String,
    val subApplication: String
) : BaseResult

data class JobType(val applicationType: String, val count: Long)
data class GlobalEvent(val name: String, val fromServer: String, val toServer: String)
data class JobWithConnectionProfile(override val tableName: String, override val jobName: String, val connectionProfile: String, val nodeId: String) : BaseResult
data class Workspace(val name: String, val owner: String, val lastUpdate: LocalDateTime)
data class ServerAvailability(val serverName: String, val state: String)
data class CtmVersion(val serverName: String, val version: String)
data class Parameter(val serverName: String, val name: String, val value: String)
data class ServersOs(val serverName: String, val os: String)
data class JobNameCountGroupByTableId(val tableId: Int, val jobName: String, val count: Long)
data class JobsCountPerFolder(val tableName: String, val count: Long)
/** The most runs of an agent (with its aliases) at one time, and when that was first reached. */
data class AgentMaxConcurrentExecutions(val agentName: String, val maxConcurrentExecutions: Int, val time: LocalDateTime?)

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

    // Logged by getDbConnection: without the password
    override fun toString() = "EmDatabaseParameters(type=$type, host=$host, port=$port, dbName=$dbName, user=$user, connectionString=$connectionString)"

    companion object {
        val EMPTY = EmDatabaseParameters("", "", "", "", "", DatabaseType.UNKNOWN)
    }
}

/** A JDBC connection to the EM database; its text hides the password. */
data class DatabaseConnection(val url: String, val user: String, val password: String) {
    fun connect(): Database = Database.connect(url, user = user, password = password)

    override fun toString() = "$url (user $user)"
}

fun buildConnection(parameters: EmDatabaseParameters): DatabaseConnection = with(parameters) {
    val port = port.ifEmpty { defaultDbPort(type) }
    DatabaseConnection(connectionString.ifEmpty {
        when (type) {
            DatabaseType.PostgreSQL -> "jdbc:postgresql://$host:$port/$dbName"
            DatabaseType.Oracle -> "jdbc:oracle:thin:@//$host:$port/$dbName"
            DatabaseType.MSSQL -> "jdbc:sqlserver://$host:$port;databaseName=$dbName;trustServerCertificate=true"
            else -> throw IllegalArgumentException("Unsupported database type: $type")
        }
    }, user, password)
}
