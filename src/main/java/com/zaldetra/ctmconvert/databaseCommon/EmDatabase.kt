/*
 * Declares the queries a database backend must provide, each returning an arrow Either so that
 * callers choose on every call whether to throw or fall back. Many take a ctmName string that
 * scopes the query, while others take no scope and some return String-keyed maps that bundle many
 * results in one call. connection() exposes the Exposed Database that suspendedTransaction in
 * EmDatabaseExtensions.kt accepts, and getAgentAliases yields the AgentInfo list that
 * getConcurrentExecutionsOnAgents consumes.
 */
package com.zaldetra.ctmconvert.databaseCommon

import arrow.core.Either
import org.jetbrains.exposed.sql.Database
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Every query hands back its failure as a Left DataBaseFailure; the helpers in EmDatabaseExtensions.kt either
 * rethrow its exception or fall back to an empty list or map.
 */
interface EmDatabase {

    /**
     * Plain String, so the type enforces no set of allowed values.
     */
    fun dbType(): String

    /**
     * This can be passed as db to suspendedTransaction so that a statement runs on this backend
     * instead of Exposed's default connection.
     */
    fun connection(): Database

    /**
     * One Either covers all keys, so a single failure loses the whole map, and orEmpty then yields
     * an empty map.
     */
    fun getDailyJobExecutionsForAllServers(): Either<DataBaseFailure, Map<String, List<DailyCount>>>

    fun getDailyJobOrderingForAllServers(): Either<DataBaseFailure, Map<String, List<DailyCount>>>

    /**
     * List results with the same element type can be joined with the plus operator, which gives a
     * Left if either side failed.
     */
    fun dailyJobExecutions(ctmName: String): Either<DataBaseFailure, List<DailyCount>>

    fun getJobsCountPerType(ctmName: String): Either<DataBaseFailure, List<Pair<String, Long>>>

    fun getOrderMethods(ctmName: String): Either<DataBaseFailure, List<OrderMethod>>

    /**
     * Shares its ActionDestination element type with the next two queries, so their results can be
     * combined with plus.
     */
    fun getDoActionDestinations(ctmName: String): Either<DataBaseFailure, List<ActionDestination>>

    fun getActionDestinations(ctmName: String): Either<DataBaseFailure, List<ActionDestination>>

    fun getDoRemedy(ctmName: String): Either<DataBaseFailure, List<ActionDestination>>

    fun getDetachedJobs(ctmName: String): Either<DataBaseFailure, List<Job>>

    fun getCommandLineAndEmbeddedScript(ctmName: String): Either<DataBaseFailure, List<CommandLineAndEmbeddedScript>>

    fun getJobsAndFoldersCount(ctmName: String): Either<DataBaseFailure, EntitiesCount>

    /**
     * Each Job is paired with a String, so the same Job can appear in more than one pair.
     */
    fun getLibMemSymValues(ctmName: String): Either<DataBaseFailure, List<Pair<String, Job>>>

    fun getMftJobsWithPgp(ctmName: String): Either<DataBaseFailure, List<Job>>

    fun getCaptureVariables(ctmName: String): Either<DataBaseFailure, List<Variable>>

    fun getSapJobModes(ctmName: String): Either<DataBaseFailure, List<SapJobMode>>

    fun getMftWithWatchVariableType(ctmName: String): Either<DataBaseFailure, List<MftFileVariable>>

    /**
     * Keys are Int pairs, each mapping to a list of String pairs; orEmpty still applies because
     * the result is a Map.
     */
    fun getMsgJobVariables(ctmName: String): Either<DataBaseFailure, Map<Pair<Int, Int>, List<Pair<String, String>>>>

    fun getRunJobActions(ctmName: String): Either<DataBaseFailure, List<DoForceJobAction>>

    fun getUserReports(): Either<DataBaseFailure, List<UserReport>>

    fun getSharedUserReports(): Either<DataBaseFailure, List<SharedUserReport>>

    fun getPublicViewPoints(): Either<DataBaseFailure, List<PublicViewPoint>>

    fun getPrivateViewPoints(): Either<DataBaseFailure, List<PrivateViewPoint>>

    fun getNameValue(): Either<DataBaseFailure, List<NameAndValue>>

    fun getPromotionRules(): Either<DataBaseFailure, List<String>>

    fun getSelfServiceRules(): Either<DataBaseFailure, List<String>>

    /**
     * This is a single value, not a collection, so only getOrThrow can unwrap it, because orEmpty
     * is defined just for lists and maps.
     */
    fun getEmVersion(): Either<DataBaseFailure, String>

    fun getEmdefUsage(): Either<DataBaseFailure, List<Usage>>

    fun getAAPIUsage(): Either<DataBaseFailure, List<Usage>>

    fun getSNMPAlarmParameters(): Either<DataBaseFailure, SNMPAlarmParameters>

    fun getSendAlarmToScript(): Either<DataBaseFailure, List<String>>

    fun isWorkLoadChangeManagementEnabled(): Either<DataBaseFailure, Boolean>

    fun getJobsWithDuplicatedResourceNames(ctmName: String): Either<DataBaseFailure, List<JobWithDuplicatedResourceNames>>

    fun getUpdatedFolders(ctmName: String, fromDate: LocalDateTime): Either<DataBaseFailure, List<Folder>>

    fun getJobsWithTimeZone(ctmName: String): Either<DataBaseFailure, List<JobWithTimeZone>>

    /**
     * The same unwrapping limits as getEmVersion apply to this Long count.
     */
    fun jobsWithTimeZoneCount(): Either<DataBaseFailure, Long>

    fun getJobsWithNodeId(ctmName: String): Either<DataBaseFailure, List<JobWithNodeId>>

    fun getCountPerAIJobType(ctmName: String): Either<DataBaseFailure, List<JobType>>

    fun getSystemUserDailyJobsCount(ctmName: String): Either<DataBaseFailure, Long>

    fun getGlobalEvents(): Either<DataBaseFailure, List<GlobalEvent>>

    fun getJobsPerConnectionProfile(
        ctmName: String,
        filteredCCPs: List<String>
    ): Either<DataBaseFailure, List<JobWithConnectionProfile>>

    fun getConnectionProfilesAgentsNames(ctmName: String): Either<DataBaseFailure, List<String>>

    fun getAllServers(): Either<DataBaseFailure, List<Server>>

    fun getUsers(): Either<DataBaseFailure, List<String>>

    fun getTimeZoneForAllServers(): Either<DataBaseFailure, Map<String, List<JobWithTimeZone>>>

    /**
     * The inner Either has star-projected sides, so after getOrThrow removes the outer layer,
     * callers must still check Left or Right and cast; the next three queries share this shape.
     */
    fun getMfteUsage(): Either<DataBaseFailure, Either<*, *>>

    fun getWorkflowInsightsUsage(): Either<DataBaseFailure, Either<*, *>>

    fun getWorkloadArchivingUsage(): Either<DataBaseFailure, Either<*, *>>

    fun getEmInstallHostName(): Either<DataBaseFailure, Either<*, *>>

    fun getAapiEndpoints(): Either<DataBaseFailure, List<String>>

    fun getNotCheckedInWorkspaces(): Either<DataBaseFailure, List<Workspace>>

    fun getServersAvailability(): Either<DataBaseFailure, List<ServerAvailability>>

    fun getSelfServiceDefinitions(): Either<DataBaseFailure, List<String>>

    fun getUnsupportedJobApplicationTypesFromAllServers(unsupportedJobTypes: List<String>): Either<DataBaseFailure, Map<String, List<ApplicationType>>>

    /**
     * Takes one serverName, while the method above returns the same result type keyed by String.
     */
    fun getUnsupportedJobApplicationTypes(
        serverName: String,
        unsupportedTypes: List<String>
    ): Either<DataBaseFailure, List<ApplicationType>>

    fun getCtmVersion(): Either<DataBaseFailure, List<CtmVersion>>

    fun getPeriodicStats(): Either<DataBaseFailure, List<Int>>

    fun getAllParameters(): Either<DataBaseFailure, List<Parameter>>

    fun getNonZosServers(): Either<DataBaseFailure, List<ServersOs>>

    fun getServersFromMngServerTable(): Either<DataBaseFailure, List<ServersOs>>

    fun getJobNames(ctmName: String): Either<DataBaseFailure, List<JobNameCountGroupByTableId>>

    /**
     * The Int threshold comes before ctmName here, so positional calls must keep that order.
     */
    fun jobsCountPerFolders(
        jobsInFolderThreshold: Int,
        ctmName: String
    ): Either<DataBaseFailure, List<JobsCountPerFolder>>

    fun getRoles(): Either<DataBaseFailure, List<String>>

    fun getMFTEExecutionsForSiteInPeriod(ctmName: String, siteName: String): Either<DataBaseFailure, Int>

    fun getUsersWithUserLevelAuthorizations(): Either<DataBaseFailure, List<String>>

    /**
     * Passing it the list from getAgentAliases chains the two queries; startDate and numberOfDays
     * match the window parameters of getRunInfoHistoryRange.
     */
    fun getConcurrentExecutionsOnAgents(
        agents: List<AgentInfo>,
        ctmName: String,
        startDate: LocalDate,
        numberOfDays: Long,
        minimumConcurrentExecutions: Int
    ): Either<DataBaseFailure, List<AgentMaxConcurrentExecutions>>

    /**
     * Returns the two LocalDateTime bounds as a Pair, not a list, so orEmpty does not apply.
     */
    fun getRunInfoHistoryRange(
        ctm: String,
        startDate: LocalDate,
        numberOfDays: Long
    ): Either<DataBaseFailure, Pair<LocalDateTime, LocalDateTime>>

    fun getAgentAliases(
        ctmName: String,
        agentLogicalNames: List<String>
    ): Either<DataBaseFailure, List<AgentInfo>>

    /**
     * This is the only parameter in the interface that is nullable and has a default, so callers
     * may omit ctmName.
     */
    fun keepActiveForeverJobs(onlyNonCyclicJobs: Boolean, ctmName: String? = null): Either<DataBaseFailure, Map<String, List<Job>>>

    fun getJobNamesByApplicationType(ctmName: String, applicationType: String): Either<DataBaseFailure, List<JobsWithApplicationType>>
}
