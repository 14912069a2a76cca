package com.zaldetra.ctmconvert.qualifiction.qualifiers.agents

import arrow.core.Either
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.OperatingSystem
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.QualifierServer
import com.zaldetra.ctmconvert.qualifyUtils.JobsNotQualified
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.QualificationTestConfiguration
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

private const val SERVER_ISSUE = "Control-M/Server qualification and the export-server command (J4, and the per-server part of J2)"

/** One agent with its operating system. */
data class AgentsResult(val agentName: String, val operatingSystem: String?)

data class AgentsResults(val qualifiedAgents: List<AgentsResult>, val unQualifiedAgents: List<AgentsResult>)

class RemoteAgentResult(val remoteHostName: String, configuration: QualificationTestConfiguration)

class AgentsQualifierUtils(
    private val agents: List<AgentDetails>,
    private val configuration: QualificationTestConfiguration,
    private val supportedOperatingSystems: List<OperatingSystem>,
    private val aliases: Either<DataBaseFailure, List<AgentInfo>>
) {
    fun getAgentsResults(): AgentsResults = TODO(SERVER_ISSUE)
    fun getAgentsOnUnSupportedOs(): AgentsResults = TODO(SERVER_ISSUE)
    fun getAgentsOnUnsupportedOsRelease(): List<AgentsResult> = TODO(SERVER_ISSUE)
    fun getUniqueHostnameCount(agents: List<AgentsResult>): Int = TODO(SERVER_ISSUE)

    fun createHelixAgentsToInstallSheet(
        agents: List<AgentsResult>,
        jobsWithNodeId: List<JobWithNodeId>,
        hostGroups: Either<ApiFailure, List<HostGroupData>>
    ): SheetData = TODO(SERVER_ISSUE)

    fun createAgentSheetUnsupportedOs(
        agents: List<AgentsResult>,
        jobsWithNodeId: List<JobWithNodeId>,
        hostGroups: Either<ApiFailure, List<HostGroupData>>
    ): SheetData = TODO(SERVER_ISSUE)

    fun createAgentSheetUnsupportedOsVersions(
        agents: List<AgentsResult>,
        jobsWithNodeId: List<JobWithNodeId>,
        hostGroups: Either<ApiFailure, List<HostGroupData>>
    ): SheetData = TODO(SERVER_ISSUE)

    companion object {
        fun getApplicationOfTheAgent(agent: AgentInfo, jobsWithNodeId: List<JobWithNodeId>, hostGroups: List<HostGroupData>): String =
            TODO(SERVER_ISSUE)

        fun getSubApplicationOfTheAgent(agent: AgentInfo, jobsWithNodeId: List<JobWithNodeId>, hostGroups: List<HostGroupData>): String =
            TODO(SERVER_ISSUE)

        fun getAffectedEntitiesOfAgent(agentName: String, jobsWithNodeId: List<JobWithNodeId>, hostGroups: List<HostGroupData>): List<JobWithNodeId> =
            TODO(SERVER_ISSUE)

        fun getJobsThatRunInAgentOrHostGroup(
            jobsWithNodeId: List<JobWithNodeId>,
            hostGroups: List<HostGroupData>,
            agentName: String,
            message: String
        ): List<JobsNotQualified> = TODO(SERVER_ISSUE)

        fun pluginsToInstall(agentName: String, jobsWithNodeId: List<JobWithNodeId>, hostGroups: Either<ApiFailure, List<HostGroupData>>): String =
            TODO(SERVER_ISSUE)
    }
}

/** Agents that the Automation API reports unavailable. */
open class UnavailableAgentsQualifier(
    val ctmName: String,
    val agents: Either<ApiFailure, List<AgentDetails>>,
    val emDatabase: EmDatabase,
    val hostGroups: Either<ApiFailure, List<HostGroupData>>,
    val aliases: Either<DataBaseFailure, List<AgentInfo>>,
    private val jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>
) : QualifierServer {
    override val configuration = com.zaldetra.ctmconvert.UnavailableAgentsHelixQualificationConfiguration()
    override fun toSummaryExcelRows(): List<QualificationSummary> = TODO(SERVER_ISSUE)
}
