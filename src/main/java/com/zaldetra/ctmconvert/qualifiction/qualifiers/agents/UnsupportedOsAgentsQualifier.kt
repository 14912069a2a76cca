/*
 * Finds agents whose operating system is outside the configuration's supported list and turns them
 * into qualification report rows. A single AgentsQualifierUtils, built from the agents, the
 * supported OS list and the aliases, works out the unsupported agents once and lazily. That shared
 * result feeds the summary row, the per-job rows and the detail sheet. Each output depends on the
 * job list lookup, and when that lookup failed the job rows come back empty.
 */
package com.zaldetra.ctmconvert.qualifiction.qualifiers.agents

import arrow.core.Either
import arrow.core.getOrElse

import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.IncompatibleAgentsHelixQualificationConfiguration
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.QualifierServer
import com.zaldetra.ctmconvert.qualifyUtils.JobsNotQualified
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.qualifyUtils.unableToExtractSummaryOrRunIfSuccess
import com.zaldetra.ctmconvert.qualifyUtils.toQualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.sheetDataOrPartialOnFailure

import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

/**
 * Each Either argument holds a failed lookup as a value instead of throwing, so one broken source
 * does not stop the other report outputs.
 */
open class UnsupportedOsAgentsQualifier(
    val ctmName: String,
    val agents: Either<ApiFailure, List<AgentDetails>>,
    val emDatabase: EmDatabase,
    val hostGroups: Either<ApiFailure, List<HostGroupData>>,
    val aliases: Either<DataBaseFailure, List<AgentInfo>>,
    private val jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>
) :
    QualifierServer {

    override val configuration = IncompatibleAgentsHelixQualificationConfiguration()

    /**
     * The agents reach the helper only through orDefault, while the aliases are passed with their
     * Either intact.
     */
    private val agentsQualifierUtils: AgentsQualifierUtils = AgentsQualifierUtils(
        agents.orDefault(),
        configuration,
        configuration.supportedOperatingSystems,
        aliases
    )

    // Agents running on an operating system outside the supported list
    private val results by lazy { agentsQualifierUtils.getAgentsOnUnSupportedOs() }

    override fun toSummaryExcelRows(): List<QualificationSummary> =
        jobsListWithNodeId.unableToExtractSummaryOrRunIfSuccess(configuration) {
            when {
                // Any unsupported agent makes the status Manual_actions, counted by distinct
                // hostnames rather than by agents; with none, the summary is built from the agents
                // result itself.
                results.unQualifiedAgents.isNotEmpty() -> configuration.toQualificationSummary(
                    TestStatus.Manual_actions, agentsQualifierUtils.getUniqueHostnameCount(
                        results.unQualifiedAgents
                    )
                )
                else -> configuration.toQualificationSummary(agents)
            }
        }


    override fun toJobsNotQualifiedExcelRows(): List<JobsNotQualified> =
        jobsListWithNodeId.map { jobsWithNodeId ->
            val jobsNotQualified = mutableListOf<JobsNotQualified>()
            // For each unsupported agent, this collects the jobs that run on that agent or on a
            // host group, filling the two placeholders of the reason text.
            results.unQualifiedAgents.forEach { agentResults ->
                jobsNotQualified.addAll(
                    AgentsQualifierUtils.getJobsThatRunInAgentOrHostGroup(
                        jobsWithNodeId,
                        hostGroups.orDefault(),
                        agentResults.agentName,
                        """
                                        Running on agent with incompatible OS.
                                        %s: %s.
                                        """.trimIndent()
                    )
                )
            }
            // Drops rows equal to one already collected, such as the same job reached through two
            // agents.
            jobsNotQualified.distinct()
        }.getOrElse { emptyList() }


    /**
     * The list has zero or one element, because listOfNotNull discards a null sheet.
     */
    override fun toSheetData(): List<SheetData> =
        listOfNotNull(
            createAgentSheetUnsupportedOs(results.unQualifiedAgents)
        )

    /**
     * The empty list and the description are what the helper is given for use when the job lookup
     * failed.
     */
    private fun createAgentSheetUnsupportedOs(agents: List<AgentsResult>): SheetData? =
        jobsListWithNodeId.sheetDataOrPartialOnFailure(emptyList(), configuration.description) { jobsWithNodeId ->
            agentsQualifierUtils.createAgentSheetUnsupportedOs(
                agents,
                jobsWithNodeId,
                hostGroups
            )
        }

}
