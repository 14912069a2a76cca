/*
 * Reads the EM database through Exposed and turns each result into the model types, wrapped in an
 * Either. Every query goes through query, which runs the statement in a blocking transaction with
 * a per-statement time-out and turns any exception into a Left holding a DataBaseFailure. The jobs
 * helper adds the server filter and an optional inner join with one of a job's child tables; vars,
 * actions and jobsPerServer narrow it further. Per-server methods group rows by server name into
 * maps, and the single-server variants take one key out of such a map with an empty list as the
 * default. The only state between calls is the Database and the time-out given at construction.
 */
package com.zaldetra.ctmconvert.databaseCommon

import arrow.core.Either
import org.jetbrains.exposed.sql.Column
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.JoinType
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.ResultRow
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.count
import org.jetbrains.exposed.sql.max
import org.jetbrains.exposed.sql.min
import org.jetbrains.exposed.sql.or
import org.jetbrains.exposed.sql.selectAll
import java.sql.SQLException
import java.sql.SQLTimeoutException
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.TimeoutException
import kotlin.time.Duration

/** The EM database through Exposed: each member runs one short query in its own transaction. */
class EmDatabaseImpl(private val database: Database, private val queryTimeOut: Duration) : EmDatabase {

    /**
     * The vendor name Exposed reports for the connected database.
     */
    override fun dbType(): String = database.vendor

    /**
     * Hands out the same Database these queries use, so callers can run their own transactions on
     * it.
     */
    override fun connection(): Database = database

    /** Runs a real query; throws when the database does not answer it. */
    fun checkConnection() {
        // Counting the rows of Config_ha needs a real round trip; getOrThrow rethrows the stored
        // exception, which is a TimeoutException when the time-out cancelled the query.
        query { Config_ha.selectAll().count() }.getOrThrow()
    }

    /** A failure becomes a Left; a statement cancelled by the time-out a TimeoutException. */
    private fun <T> query(statement: Transaction.() -> T): Either<DataBaseFailure, T> = try {
        // suspendedTransaction blocks the calling thread until the statement has run on the IO
        // dispatcher.
        Either.Right(suspendedTransaction(database) {
            // The time-out is set per transaction in whole seconds and clamped to at least 1: a
            // 500 ms Duration becomes 1 s, and a value too large for an Int becomes Int.MAX_VALUE.
            queryTimeout = queryTimeOut.inWholeSeconds.coerceIn(1, Int.MAX_VALUE.toLong()).toInt()
            statement()
        })
    } catch (e: Exception) {
        // Walks e and all its causes, because the driver's exception can be wrapped by Exposed; a
        // cause whose SQL state is 57014 is treated the same as an SQLTimeoutException.
        val timedOut = generateSequence<Throwable>(e) { it.cause }
            .any { it is SQLTimeoutException || (it as? SQLException)?.sqlState == "57014" }
        // initCause keeps the driver's exception reachable from the TimeoutException; any other
        // failure is stored as thrown.
        Either.Left(DataBaseFailure(if (timedOut) TimeoutException("Query exceeded $queryTimeOut").initCause(e) else e))
    }

    /**
     * A null server name adds no condition, so the query covers every server.
     */
    private fun Column<String>.on(ctmName: String?): Op<Boolean> = if (ctmName == null) Op.TRUE else eq(ctmName)

    /** Jobs of a server (all servers when null), joined with their rows of a child table when given. */
    private fun <T> jobs(
        ctmName: String?,
        child: JobChild? = null,
        where: SqlExpressionBuilder.() -> Op<Boolean> = { Op.TRUE },
        map: ResultRow.() -> T
    ) = query {
        // The inner join matches on both TABLE_ID and JOB_ID, so jobs without rows in the child
        // table drop out and a job with several child rows comes back once per row.
        val source = child?.let { Def_jobs.join(it, JoinType.INNER, Def_jobs.tableId, it.tableId) { Def_jobs.jobId eq it.jobId } } ?: Def_jobs
        // The server filter is always ANDed with the caller's condition, which defaults to TRUE.
        source.selectAll().where { Def_jobs.ctmName.on(ctmName) and this.where() }.map { it.map() }
    }

    /**
     * Each row is paired with its server name and grouped in row order; servers without matching
     * rows get no key, which is why the single-server callers fall back to an empty list.
     */
    private fun <T> jobsPerServer(ctmName: String?, where: SqlExpressionBuilder.() -> Op<Boolean>, map: ResultRow.() -> T) =
        jobs(ctmName, null, where) { this[Def_jobs.ctmName] to map() }.map { rows -> rows.groupBy({ it.first }, { it.second }) }

    /**
     * A null applType adds no condition, so variables of jobs of every type are returned.
     */
    private fun <T> vars(ctmName: String, applType: String?, nameIs: SqlExpressionBuilder.() -> Op<Boolean>, map: ResultRow.() -> T) =
        jobs(ctmName, Job_vars, { nameIs() and (applType?.let { Def_jobs.applType eq it } ?: Op.TRUE) }, map)

    /**
     * Only the child rows whose ACTION equals the given kind are joined, one result per matching
     * action row.
     */
    private fun <T> actions(ctmName: String, action: String, map: ResultRow.() -> T) =
        jobs(ctmName, Job_actions, { Job_actions.action eq action }, map)

    /**
     * A job without a time zone gets an empty string rather than null.
     */
    private fun ResultRow.job() = Job(
        this[Def_jobs.folderName], this[Def_jobs.jobName], this[Def_jobs.applType], this[Def_jobs.nodeId],
        this[Def_jobs.timeZone].orEmpty(), this[Def_jobs.application], this[Def_jobs.subApplication]
    )

    /**
     * table is the job's folder name, the value BaseResult calls tableName.
     */
    private val ResultRow.table get() = this[Def_jobs.folderName]
    private val ResultRow.name get() = this[Def_jobs.jobName]

    /**
     * One pair per application type with its job count for one server, ordered by type name.
     */
    private fun typeCounts(ctmName: String, where: SqlExpressionBuilder.() -> Op<Boolean>) = query {
        val count = Def_jobs.jobId.count()
        Def_jobs.select(Def_jobs.applType, count).where { (Def_jobs.ctmName eq ctmName) and this.where() }
            .groupBy(Def_jobs.applType).orderBy(Def_jobs.applType).map { it[Def_jobs.applType] to it[count] }
    }

    /**
     * Rows are ordered by date before grouping, so each server's list is in date order; count
     * picks whether the ordered or the executed column fills DailyCount.
     */
    private fun dailyCounts(ctmName: String?, count: Column<Int>) = query {
        Daily_stats.selectAll().where { Daily_stats.ctmName.on(ctmName) }.orderBy(Daily_stats.statDate).toList()
            .groupBy({ it[Daily_stats.ctmName] }, { DailyCount(it[Daily_stats.statDate], it[count].toLong()) })
    }

    override fun getDailyJobExecutionsForAllServers() = dailyCounts(null, Daily_stats.executed)

    override fun getDailyJobOrderingForAllServers() = dailyCounts(null, Daily_stats.ordered)

    /**
     * A server with no statistics rows gives an empty list, not a Left.
     */
    override fun dailyJobExecutions(ctmName: String) = dailyCounts(ctmName, Daily_stats.executed).map { it[ctmName].orEmpty() }

    override fun getJobsCountPerType(ctmName: String) = typeCounts(ctmName) { Op.TRUE }

    /**
     * The count pairs become JobType values.
     */
    override fun getCountPerAIJobType(ctmName: String) =
        typeCounts(ctmName) { Def_jobs.applType like "AI_%" }.map { it.map { (type, count) -> JobType(type, count) } }

    override fun getOrderMethods(ctmName: String) = query {
        Def_folders.selectAll().where { Def_folders.ctmName eq ctmName }
            .map { OrderMethod(it[Def_folders.folderName], it[Def_folders.orderMethod]) }
    }

    override fun getDoActionDestinations(ctmName: String) = actions(ctmName, "DOSHOUT") { ActionDestination(table, name, this[Job_actions.target]) }

    override fun getActionDestinations(ctmName: String) = actions(ctmName, "SHOUT") { ActionDestination(table, name, this[Job_actions.target]) }

    override fun getDoRemedy(ctmName: String) = actions(ctmName, "REMEDY") { ActionDestination(table, name, this[Job_actions.target]) }

    /**
     * A FORCEJOB row with no ARG gets an empty forced job name.
     */
    override fun getRunJobActions(ctmName: String) =
        actions(ctmName, "FORCEJOB") { DoForceJobAction(table, name, this[Job_actions.target], this[Job_actions.arg].orEmpty()) }

    /**
     * A CAPTURE row with no ARG gets an empty value.
     */
    override fun getCaptureVariables(ctmName: String) =
        actions(ctmName, "CAPTURE") { Variable(table, name, this[Job_actions.target], this[Job_actions.arg].orEmpty()) }

    /**
     * With a left join, a job whose TABLE_ID matches no folder has a null Def_folders.tableId, and
     * only those jobs are kept.
     */
    override fun getDetachedJobs(ctmName: String) = query {
        Def_jobs.join(Def_folders, JoinType.LEFT, Def_jobs.tableId, Def_folders.tableId).selectAll()
            .where { (Def_jobs.ctmName eq ctmName) and Def_folders.tableId.isNull() }.map { it.job() }
    }

    /**
     * A job is kept when it has a command line, a script or both; the missing one becomes an empty
     * string.
     */
    override fun getCommandLineAndEmbeddedScript(ctmName: String) =
        jobs(ctmName, where = { Def_jobs.cmdLine.isNotNull() or Def_jobs.script.isNotNull() }) {
            CommandLineAndEmbeddedScript(table, name, this[Def_jobs.cmdLine].orEmpty(), this[Def_jobs.script].orEmpty())
        }

    /**
     * Both counts run in one transaction; folders first, then jobs.
     */
    override fun getJobsAndFoldersCount(ctmName: String) = query {
        EntitiesCount(
            Def_folders.selectAll().where { Def_folders.ctmName eq ctmName }.count(),
            Def_jobs.selectAll().where { Def_jobs.ctmName eq ctmName }.count()
        )
    }

    /**
     * Each %%LIBMEMSYM row gives one pair of its value and the full job.
     */
    override fun getLibMemSymValues(ctmName: String) = vars(ctmName, null, { Job_vars.name eq "%%LIBMEMSYM" }) { this[Job_vars.value] to job() }

    /**
     * A job with several variables matching PGP is joined once per variable, so distinct leaves
     * one Job per job.
     */
    override fun getMftJobsWithPgp(ctmName: String) = vars(ctmName, "FILE_TRANS", { Job_vars.name like "%PGP%" }) { job() }.map { it.distinct() }

    override fun getSapJobModes(ctmName: String) =
        vars(ctmName, "SAP", { Job_vars.name eq "%%SAPR3-JOB_MODE" }) { SapJobMode(table, name, this[Job_vars.value]) }

    override fun getMftWithWatchVariableType(ctmName: String) =
        vars(ctmName, "FILE_TRANS", { Job_vars.name like "%WATCH%" }) { MftFileVariable(table, name, this[Job_vars.name], this[Job_vars.value]) }

    /**
     * All variables of MSG jobs, grouped by the (TABLE_ID, JOB_ID) pair that identifies a job,
     * each as a name and value pair.
     */
    override fun getMsgJobVariables(ctmName: String) =
        vars(ctmName, "MSG", { Op.TRUE }) { (this[Def_jobs.tableId] to this[Def_jobs.jobId]) to (this[Job_vars.name] to this[Job_vars.value]) }
            .map { rows -> rows.groupBy({ it.first }, { it.second }) }

    override fun getUserReports() = query {
        // SHARED 0 selects the reports that are not shared.
        Em_reports.selectAll().where { Em_reports.shared eq 0 }
            .map { UserReport(it[Em_reports.reportName], it[Em_reports.owner], it[Em_reports.reportType]) }
    }

    /**
     * SHARED 1 selects the shared reports.
     */
    override fun getSharedUserReports() = query {
        Em_reports.selectAll().where { Em_reports.shared eq 1 }
            .map { SharedUserReport(it[Em_reports.reportName], it[Em_reports.owner], it[Em_reports.reportType]) }
    }

    override fun getPublicViewPoints() = query {
        // IS_PUBLIC 1 selects public viewpoints, 0 below selects private ones.
        Em_viewpoints.selectAll().where { Em_viewpoints.isPublic eq 1 }.map { PublicViewPoint(it[Em_viewpoints.vpName], it[Em_viewpoints.owner]) }
    }

    override fun getPrivateViewPoints() = query {
        Em_viewpoints.selectAll().where { Em_viewpoints.isPublic eq 0 }.map { PrivateViewPoint(it[Em_viewpoints.vpName], it[Em_viewpoints.owner]) }
    }

    override fun getNameValue() = query { Em_params.selectAll().map { NameAndValue(it[Em_params.name], it[Em_params.value]) } }

    /**
     * Names absent from EM_PARAMS are absent from the map, and a name stored twice keeps the value
     * read last.
     */
    private fun emParams(vararg names: String) = query {
        Em_params.selectAll().where { Em_params.name inList names.toList() }.associate { it[Em_params.name] to it[Em_params.value] }
    }

    /**
     * Returns only the rule names of the given RULE_TYPE.
     */
    private fun rules(type: String) = query { Em_rules.selectAll().where { Em_rules.ruleType eq type }.map { it[Em_rules.ruleName] } }

    override fun getPromotionRules() = rules("PROMOTION")

    override fun getSelfServiceRules() = rules("SS_RULE")

    override fun getSelfServiceDefinitions() = rules("SS_SERVICE")

    override fun getEmVersion() = query {
        // first throws on an empty table, which query turns into a Left; the non-null values of
        // the two columns are joined with a dot.
        Config_ha.selectAll().first().let { listOfNotNull(it[Config_ha.majorVersion], it[Config_ha.fpLevel]).joinToString(".") }
    }

    /**
     * Per user of the tool, the number of uses and the latest USED_AT, which max makes nullable.
     */
    private fun usage(tool: String) = query {
        val count = Usage_log.usedAt.count()
        val last = Usage_log.usedAt.max()
        Usage_log.select(Usage_log.userName, count, last).where { Usage_log.tool eq tool }.groupBy(Usage_log.userName)
            .map { Usage(it[Usage_log.userName], it[count], it[last]) }
    }

    override fun getEmdefUsage() = usage("emdef")

    override fun getAAPIUsage() = usage("AAPI")

    /**
     * A missing SEND_SNMP is read as "0" and a missing host as an empty string.
     */
    override fun getSNMPAlarmParameters() =
        emParams("SEND_SNMP", "SNMP_HOST").map { SNMPAlarmParameters(it["SEND_SNMP"] ?: "0", it["SNMP_HOST"].orEmpty()) }

    /**
     * An empty list when ALARM_SCRIPT is not set.
     */
    override fun getSendAlarmToScript() = emParams("ALARM_SCRIPT").map { it.values.toList() }

    /**
     * True only when WCM_ENABLED is exactly "1"; a missing parameter gives false.
     */
    override fun isWorkLoadChangeManagementEnabled() = emParams("WCM_ENABLED").map { it["WCM_ENABLED"] == "1" }

    /**
     * Rows are grouped by folder, job and resource name, so a job naming the same resource in two
     * rows has count 2 and is reported once for that name.
     */
    override fun getJobsWithDuplicatedResourceNames(ctmName: String) = query {
        val count = Job_resources.resType.count()
        Def_jobs.join(Job_resources, JoinType.INNER, Def_jobs.tableId, Job_resources.tableId) { Def_jobs.jobId eq Job_resources.jobId }
            .select(Def_jobs.folderName, Def_jobs.jobName, Job_resources.resName, count).where { Def_jobs.ctmName eq ctmName }
            .groupBy(Def_jobs.folderName, Def_jobs.jobName, Job_resources.resName).having { count greater 1L }
            .map { JobWithDuplicatedResourceNames(it.table, it.name, it[Job_resources.resName]) }
    }

    /**
     * greaterEq makes fromDate inclusive.
     */
    override fun getUpdatedFolders(ctmName: String, fromDate: LocalDateTime) = query {
        Def_folders.selectAll().where { (Def_folders.ctmName eq ctmName) and (Def_folders.lastUpdate greaterEq fromDate) }
            .map { Folder(it[Def_folders.folderName], it[Def_folders.orderMethod], it[Def_folders.lastUpdate]) }
    }

    /**
     * The where clause keeps only rows with a time zone, so the !! cannot meet null.
     */
    private fun timeZoneJobs(ctmName: String?) =
        jobsPerServer(ctmName, { Def_jobs.timeZone.isNotNull() }) { JobWithTimeZone(table, name, this[Def_jobs.timeZone]!!) }

    /**
     * A server without such jobs gives an empty list.
     */
    override fun getJobsWithTimeZone(ctmName: String) = timeZoneJobs(ctmName).map { it[ctmName].orEmpty() }

    override fun getTimeZoneForAllServers() = timeZoneJobs(null)

    /**
     * Counts over all servers, with no server filter.
     */
    override fun jobsWithTimeZoneCount() = query { Def_jobs.selectAll().where { Def_jobs.timeZone.isNotNull() }.count() }

    override fun getJobsWithNodeId(ctmName: String) = jobs(ctmName) {
        JobWithNodeId(table, name, this[Def_jobs.nodeId], this[Def_jobs.applType], this[Def_jobs.application], this[Def_jobs.subApplication])
    }

    /**
     * The inner join leaves out detached jobs; only jobs in folders ordered by SYSTEM are counted.
     */
    override fun getSystemUserDailyJobsCount(ctmName: String) = query {
        Def_jobs.join(Def_folders, JoinType.INNER, Def_jobs.tableId, Def_folders.tableId).selectAll()
            .where { (Def_jobs.ctmName eq ctmName) and (Def_folders.orderMethod eq "SYSTEM") }.count()
    }

    override fun getGlobalEvents() = query {
        Global_events.selectAll().map { GlobalEvent(it[Global_events.eventName], it[Global_events.fromCtm], it[Global_events.toCtm]) }
    }

    /**
     * SQL IN never matches NULL, so every returned row has a connection profile and the !! below
     * holds.
     */
    override fun getJobsPerConnectionProfile(ctmName: String, filteredCCPs: List<String>) =
        jobs(ctmName, where = { Def_jobs.connProfile inList filteredCCPs }) {
            JobWithConnectionProfile(table, name, this[Def_jobs.connProfile]!!, this[Def_jobs.nodeId])
        }

    /**
     * withDistinct lists each agent once, however many of its jobs use a profile.
     */
    override fun getConnectionProfilesAgentsNames(ctmName: String) = query {
        Def_jobs.select(Def_jobs.nodeId).where { (Def_jobs.ctmName eq ctmName) and Def_jobs.connProfile.isNotNull() }
            .withDistinct().map { it[Def_jobs.nodeId] }
    }

    /**
     * Each server-level method reads every CTM_SERVERS row, ordered by server name.
     */
    private fun <T> servers(map: (ResultRow) -> T) = query { Ctm_servers.selectAll().orderBy(Ctm_servers.ctmName).map(map) }

    override fun getAllServers() = servers { Server(it[Ctm_servers.ctmName], it[Ctm_servers.platform]) }

    override fun getServersAvailability() = servers { ServerAvailability(it[Ctm_servers.ctmName], it[Ctm_servers.state]) }

    override fun getCtmVersion() = servers { CtmVersion(it[Ctm_servers.ctmName], it[Ctm_servers.ctmVersion]) }

    override fun getPeriodicStats() = servers { it[Ctm_servers.periodicStats] }

    override fun getNonZosServers() = query {
        // Servers whose platform is MVS are left out.
        Ctm_servers.selectAll().where { Ctm_servers.platform neq "MVS" }.map { ServersOs(it[Ctm_servers.ctmName], it[Ctm_servers.osName]) }
    }

    override fun getServersFromMngServerTable() = query { Mng_servers.selectAll().map { ServersOs(it[Mng_servers.ctmName], it[Mng_servers.osType]) } }

    override fun getUsers() = query { Em_users.selectAll().map { it[Em_users.userName] } }

    override fun getUsersWithUserLevelAuthorizations() = query {
        // OWN_AUTH 1 selects users with authorizations of their own.
        Em_users.selectAll().where { Em_users.ownAuth eq 1 }.map { it[Em_users.userName] }
    }

    override fun getRoles() = query { Em_roles.selectAll().map { it[Em_roles.roleName] } }

    /** Right(status) of an installed EM component, Left(message) when it is not installed. */
    private fun component(name: String) = query<Either<*, *>> {
        // Two levels of Either: the outer Left is a failed query, the inner Left says the
        // component has no row.
        Em_components.selectAll().where { Em_components.compName eq name }.firstOrNull()
            ?.let { Either.Right(it[Em_components.status]) } ?: Either.Left("$name is not installed")
    }

    override fun getMfteUsage() = component("MFTE")

    override fun getWorkflowInsightsUsage() = component("WORKFLOW_INSIGHTS")

    override fun getWorkloadArchivingUsage() = component("WORKLOAD_ARCHIVING")

    override fun getEmInstallHostName() = query<Either<*, *>> {
        // Only the first row is read; an empty table gives an inner Left, not a failed query.
        Config_ha.selectAll().firstOrNull()?.let { Either.Right(it[Config_ha.installHost]) } ?: Either.Left("CONFIG_HA has no rows")
    }

    override fun getAapiEndpoints() = query {
        // One host:port string per row that has an HTTPS port.
        Config_ha.selectAll().where { Config_ha.httpsPort.isNotNull() }.map { "${it[Config_ha.installHost]}:${it[Config_ha.httpsPort]}" }
    }

    override fun getNotCheckedInWorkspaces() = query {
        // CHECKED_IN 0 selects the workspaces not checked in.
        Em_workspaces.selectAll().where { Em_workspaces.checkedIn eq 0 }
            .map { Workspace(it[Em_workspaces.wsName], it[Em_workspaces.owner], it[Em_workspaces.lastUpdate]) }
    }

    private fun unsupportedTypes(ctmName: String?, types: List<String>) =
        jobsPerServer(ctmName, { Def_jobs.applType inList types + if ("WS" in types) listOf("WS-REST") else emptyList() }) {
            val type = this[Def_jobs.applType]
            // A WS-REST job is reported as type WS with the flag set to true.
            ApplicationType(table, name, this[Def_jobs.tableId], this[Def_jobs.jobId], type.removeSuffix("-REST"), type == "WS-REST")
        }

    override fun getUnsupportedJobApplicationTypesFromAllServers(unsupportedJobTypes: List<String>) = unsupportedTypes(null, unsupportedJobTypes)

    /**
     * A server without such jobs gives an empty list.
     */
    override fun getUnsupportedJobApplicationTypes(serverName: String, unsupportedTypes: List<String>) =
        unsupportedTypes(serverName, unsupportedTypes).map { it[serverName].orEmpty() }

    override fun getAllParameters() = query {
        Ctm_params.selectAll().map { Parameter(it[Ctm_params.ctmName], it[Ctm_params.name], it[Ctm_params.value]) }
    }

    /**
     * Count per folder id and job name, so a name used by two jobs of one folder gets count 2.
     */
    override fun getJobNames(ctmName: String) = query {
        val count = Def_jobs.jobId.count()
        Def_jobs.select(Def_jobs.tableId, Def_jobs.jobName, count).where { Def_jobs.ctmName eq ctmName }
            .groupBy(Def_jobs.tableId, Def_jobs.jobName).map { JobNameCountGroupByTableId(it[Def_jobs.tableId], it.name, it[count]) }
    }

    /**
     * Only folders with strictly more jobs than the threshold are returned: a threshold of 100
     * drops a folder with exactly 100.
     */
    override fun jobsCountPerFolders(jobsInFolderThreshold: Int, ctmName: String) = query {
        val count = Def_jobs.jobId.count()
        Def_jobs.select(Def_jobs.folderName, count).where { Def_jobs.ctmName eq ctmName }.groupBy(Def_jobs.folderName)
            .having { count greater jobsInFolderThreshold.toLong() }.map { JobsCountPerFolder(it.table, it[count]) }
    }

    /**
     * Counts all FILE_TRANS runs of this server whose node is the site, returned as an Int.
     */
    override fun getMFTEExecutionsForSiteInPeriod(ctmName: String, siteName: String) = query {
        Run_info.selectAll().where { (Run_info.ctmName eq ctmName) and (Run_info.nodeId eq siteName) and (Run_info.applType eq "FILE_TRANS") }
            .count().toInt()
    }

    /**
     * A half-open range from midnight of startDate up to midnight numberOfDays later: 7 covers
     * seven whole days, 0 matches nothing.
     */
    private fun period(ctm: String, startDate: LocalDate, numberOfDays: Long): SqlExpressionBuilder.() -> Op<Boolean> = {
        (Run_info.ctmName eq ctm) and (Run_info.startTime greaterEq startDate.atStartOfDay()) and
                (Run_info.startTime less startDate.plusDays(numberOfDays).atStartOfDay())
    }

    /**
     * Runs in the period are fetched in the transaction; the per-agent counting happens
     * afterwards, outside it.
     */
    override fun getConcurrentExecutionsOnAgents(
        agents: List<AgentInfo>,
        ctmName: String,
        startDate: LocalDate,
        numberOfDays: Long,
        minimumConcurrentExecutions: Int
    ) = query {
        // Each run becomes a (node, start, end) triple before any agent is matched.
        Run_info.selectAll().where(period(ctmName, startDate, numberOfDays))
            .map { Triple(it[Run_info.nodeId], it[Run_info.startTime], it[Run_info.endTime]) }
    }.map { runs ->
        agents.map { agent ->
            val hosts = agent.logical_aliases_names + agent.logical_name
            // Ends sort before starts at the same time, so back-to-back runs do not overlap.
            var running = 0
            // Each run of the agent or its aliases gives +1 at its start and -1 at its end; runs
            // from 10:00 to 11:00 and from 11:00 to 12:00 give counts 1, 0, 1, 0, so the peak is
            // 1.
            runs.filter { it.first in hosts }.flatMap { listOf(it.second to 1, it.third to -1) }
                .sortedWith(compareBy({ it.first }, { it.second }))
                .fold(AgentMaxConcurrentExecutions(agent.logical_name, 0, null)) { peak, (time, step) ->
                    running += step
                    // Only a strictly higher count replaces the peak, so the time kept is when the
                    // peak was first reached; an agent with no runs keeps 0 and a null time.
                    if (running > peak.maxConcurrentExecutions) peak.copy(maxConcurrentExecutions = running, time = time) else peak
                }
        }.filter { it.maxConcurrentExecutions >= minimumConcurrentExecutions }
    }

    /**
     * Earliest start and latest end of the runs in the period.
     */
    override fun getRunInfoHistoryRange(ctm: String, startDate: LocalDate, numberOfDays: Long) = query {
        val first = Run_info.startTime.min()
        val last = Run_info.endTime.max()
        // An aggregate query returns one row; with no runs both values are null and the period's
        // own bounds are used.
        Run_info.select(first, last).where(period(ctm, startDate, numberOfDays)).single().let {
            (it[first] ?: startDate.atStartOfDay()) to (it[last] ?: startDate.plusDays(numberOfDays).atStartOfDay())
        }
    }

    /**
     * Logical names with no alias rows get no AgentInfo at all.
     */
    override fun getAgentAliases(ctmName: String, agentLogicalNames: List<String>) = query {
        Agent_aliases.selectAll().where { (Agent_aliases.ctmName eq ctmName) and (Agent_aliases.logicalName inList agentLogicalNames) }
            .toList().groupBy({ it[Agent_aliases.logicalName] }, { it[Agent_aliases.aliasName] }).map { (agent, aliases) -> AgentInfo(agent, aliases) }
    }

    /**
     * MAX_WAIT 99 marks jobs kept active forever; when onlyNonCyclicJobs is set, cyclic jobs are
     * left out.
     */
    override fun keepActiveForeverJobs(onlyNonCyclicJobs: Boolean, ctmName: String?) =
        jobsPerServer(ctmName, { (Def_jobs.maxWait eq 99) and (if (onlyNonCyclicJobs) Def_jobs.cyclic eq 0 else Op.TRUE) }) { job() }

    /**
     * Jobs of one server with exactly the given application type, as folder and job name.
     */
    override fun getJobNamesByApplicationType(ctmName: String, applicationType: String) =
        jobs(ctmName, where = { Def_jobs.applType eq applicationType }) { JobsWithApplicationType(table, name) }
}
