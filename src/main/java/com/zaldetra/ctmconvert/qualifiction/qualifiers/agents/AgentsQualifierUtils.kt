package com.zaldetra.ctmconvert.qualifiction.qualifiers.agents

import arrow.core.Either
import com.zaldetra.ctmconvert.AGENTS_TO_INSTALL_SHEET
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.OperatingSystem
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.databaseCommon.orEmpty
import com.zaldetra.ctmconvert.getSupportedOsesOnHelix
import com.zaldetra.ctmconvert.notSupportedJobTypesOnSaas
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.qualifyUtils.JobsNotQualified
import com.zaldetra.ctmconvert.qualifyUtils.QualificationTestConfiguration
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import com.zaldetra.ctmconvert.qualifyUtils.jobTypeInternalToUiMapping
import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

/** One agent (its node id) with its operating system. */
data class AgentsResult(val agentName: String, val operatingSystem: String?)

data class AgentsResults(val qualifiedAgents: List<AgentsResult>, val unQualifiedAgents: List<AgentsResult>)

class RemoteAgentResult(val remoteHostName: String, configuration: QualificationTestConfiguration)

private val agentSheetHeaders = listOf("Agent", "Host Name", "Operating System", "No' of defined Jobs", "Application", "Sub Application")

/**
 * Sorts the agents the Automation API reports by operating system. Only available agents are
 * qualified by their operating system; the unavailable ones have a test of their own.
 */
class AgentsQualifierUtils(
    private val agents: List<AgentDetails>,
    private val configuration: QualificationTestConfiguration,
    private val supportedOperatingSystems: List<OperatingSystem>,
    private val aliases: Either<DataBaseFailure, List<AgentInfo>>
) {
    private val availableAgents = agents.filterNot { it.isUnavailable() }.map { AgentsResult(it.nodeId, it.operatingSystem) }

    /** Qualified: the available agents on one of the supported operating systems; unqualified: the other available agents. */
    fun getAgentsResults(): AgentsResults = availableAgents.partition { agent ->
        supportedOperatingSystems.any { it.isSameOS(agent.operatingSystem) }
    }.let { (qualified, unQualified) -> AgentsResults(qualified, unQualified) }

    fun getAgentsOnUnSupportedOs(): AgentsResults = getAgentsResults()

    /** The available agents on a supported operating system (Linux or Windows alike) but on a release SaaS Agents lack. */
    fun getAgentsOnUnsupportedOsRelease(): List<AgentsResult> = availableAgents.filter { agent ->
        getSupportedOsesOnHelix().any { it.isSameOS(agent.operatingSystem) && !it.isSupportedRelease(agent.operatingSystem) }
    }

    fun getUnavailableAgents(): List<AgentsResult> = agents.filter { it.isUnavailable() }.map { AgentsResult(it.nodeId, it.operatingSystem) }

    /** Agents on one host count once. */
    fun getUniqueHostnameCount(agents: List<AgentsResult>): Int = agents.map { hostName(it.agentName) }.distinct().size

    fun createHelixAgentsToInstallSheet(
        agents: List<AgentsResult>,
        jobsWithNodeId: List<JobWithNodeId>,
        hostGroups: Either<ApiFailure, List<HostGroupData>>
    ): SheetData = createAgentSheet(AGENTS_TO_INSTALL_SHEET, agents, jobsWithNodeId, hostGroups, withPlugins = true)

    fun createAgentSheetUnsupportedOs(
        agents: List<AgentsResult>,
        jobsWithNodeId: List<JobWithNodeId>,
        hostGroups: Either<ApiFailure, List<HostGroupData>>
    ): SheetData = createAgentSheet("Agents on Incompatible OS", agents, jobsWithNodeId, hostGroups)

    fun createAgentSheetUnsupportedOsVersions(
        agents: List<AgentsResult>,
        jobsWithNodeId: List<JobWithNodeId>,
        hostGroups: Either<ApiFailure, List<HostGroupData>>
    ): SheetData = createAgentSheet("Agents on Unsupported Release", agents, jobsWithNodeId, hostGroups)

    /** One row per agent: its host, system, the jobs that run on it (by name, alias or host group) and their applications. */
    fun createAgentSheet(
        name: String,
        agents: List<AgentsResult>,
        jobsWithNodeId: List<JobWithNodeId>,
        hostGroups: Either<ApiFailure, List<HostGroupData>>,
        withPlugins: Boolean = false
    ): SheetData = SheetData(name, agentSheetHeaders + if (withPlugins) listOf("Plug-ins to install") else emptyList(), agents.map {
        val agent = aliases.orEmpty().firstOrNull { info -> info.logical_name == it.agentName } ?: AgentInfo(it.agentName, emptyList())
        listOf(
            it.agentName, hostName(it.agentName), it.operatingSystem.orEmpty(),
            jobsOf(agent, jobsWithNodeId, hostGroups.orDefault()).size.toString(),
            getApplicationOfTheAgent(agent, jobsWithNodeId, hostGroups.orDefault()),
            getSubApplicationOfTheAgent(agent, jobsWithNodeId, hostGroups.orDefault())
        ) + if (withPlugins) listOf(pluginsToInstall(it.agentName, jobsWithNodeId, hostGroups)) else emptyList()
    })

    private fun hostName(agentName: String) = agents.firstOrNull { it.nodeId == agentName }?.hostName ?: agentName

    companion object {
        private fun AgentDetails.isUnavailable() = status.equals("Unavailable", ignoreCase = true)

        /** The jobs of the agent's name and of each of its aliases. */
        private fun jobsOf(agent: AgentInfo, jobsWithNodeId: List<JobWithNodeId>, hostGroups: List<HostGroupData>) =
            (listOf(agent.logical_name) + agent.logical_aliases_names).flatMap { getAffectedEntitiesOfAgent(it, jobsWithNodeId, hostGroups) }.distinct()

        fun getApplicationOfTheAgent(agent: AgentInfo, jobsWithNodeId: List<JobWithNodeId>, hostGroups: List<HostGroupData>): String =
            jobsOf(agent, jobsWithNodeId, hostGroups).map { it.application }.distinct().joinToString(", ")

        fun getSubApplicationOfTheAgent(agent: AgentInfo, jobsWithNodeId: List<JobWithNodeId>, hostGroups: List<HostGroupData>): String =
            jobsOf(agent, jobsWithNodeId, hostGroups).map { it.subApplication }.distinct().joinToString(", ")

        /** The jobs that run on the agent itself or on a host group holding it. */
        fun getAffectedEntitiesOfAgent(agentName: String, jobsWithNodeId: List<JobWithNodeId>, hostGroups: List<HostGroupData>): List<JobWithNodeId> {
            val groups = hostGroups.filter { agentName in it.agents.orEmpty() }.map { it.hostgroup }
            return jobsWithNodeId.filter { it.nodeId == agentName || it.nodeId in groups }
        }

        /** One row per job of the agent; message gets "Agent" or "Host Group" and the node id the job runs on. */
        fun getJobsThatRunInAgentOrHostGroup(
            jobsWithNodeId: List<JobWithNodeId>,
            hostGroups: List<HostGroupData>,
            agentName: String,
            message: String
        ): List<JobsNotQualified> = getAffectedEntitiesOfAgent(agentName, jobsWithNodeId, hostGroups).map {
            JobsNotQualified(it.tableName, it.jobName, message.format(if (it.nodeId == agentName) "Agent" else "Host Group", it.nodeId))
        }

        /** The plug-ins that the agent's jobs need, other than OS jobs and job types SaaS lacks. */
        fun pluginsToInstall(agentName: String, jobsWithNodeId: List<JobWithNodeId>, hostGroups: Either<ApiFailure, List<HostGroupData>>): String =
            getAffectedEntitiesOfAgent(agentName, jobsWithNodeId, hostGroups.orDefault()).map { it.applicationType }
                .filter { it != "OS" && it !in notSupportedJobTypesOnSaas }.distinct()
                .joinToString(", ") { it.jobTypeInternalToUiMapping() }
    }
}
