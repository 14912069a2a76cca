/*
 * Finds agents whose operating system release is not on a supported list and reports them in three
 * forms: summary rows, jobs-not-qualified rows and a detail sheet. AgentsQualifierUtils screens
 * the agents once, on first use, and all three outputs reuse that result. The summary splits the
 * flagged agents into a Windows group and a non-Windows group, each reported under its own
 * configuration. Every output also depends on the job list loaded from the database, and shared
 * helpers handle a failure of that load instead of letting it propagate.
 */
package com.zaldetra.ctmconvert.qualifiction.qualifiers.agents

import arrow.core.Either
import arrow.core.getOrElse
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.LinuxUnsupportedReleaseAgentsConfiguration
import com.zaldetra.ctmconvert.WindowsUnsupportedReleaseAgentsConfiguration
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.windowsSupportedOses
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.QualifierServer
import com.zaldetra.ctmconvert.qualifyUtils.JobsNotQualified
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.sheetDataOrPartialOnFailure
import com.zaldetra.ctmconvert.qualifyUtils.toQualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.unableToExtractSummariesOrRunIfSuccess
import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

open class UnsupportedOsReleasesAgentsQualifier(
    val ctmName: String,
    val agents: Either<ApiFailure, List<AgentDetails>>,
    val emDatabase: EmDatabase,
    val hostGroups: Either<ApiFailure, List<HostGroupData>>,
    val aliases: Either<DataBaseFailure, List<AgentInfo>>,
    private val jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>
) : QualifierServer {
    /**
     * The Linux settings drive the screening and the first summary row. The Windows settings below
     * are used only to build the second summary row.
     */
    override val configuration = LinuxUnsupportedReleaseAgentsConfiguration()
    private val configurationWindows = WindowsUnsupportedReleaseAgentsConfiguration()

    /**
     * The helper receives the Linux configuration's supported-system list. agents.orDefault()
     * substitutes a default value when the agent API call failed.
     */
    private val agentsQualifierUtils = AgentsQualifierUtils(
        agents.orDefault(),
        configuration,
        configuration.supportedOperatingSystems,
        aliases
    )

    /**
     * This is computed on first access and then cached, so the summary, the job rows and the sheet
     * all work from the same set of flagged agents.
     */
    private val agentsOnUnsupportedOsRelease: List<AgentsResult> by lazy {
        agentsQualifierUtils.getAgentsOnUnsupportedOsRelease()
    }

    // One summary row for the Linux agents, then one for the Windows agents.
    override fun toSummaryExcelRows(): List<QualificationSummary> {
        // A job-list failure is turned into summaries by the helper, and the block below runs only
        // when the list loaded.
        return jobsListWithNodeId.unableToExtractSummariesOrRunIfSuccess(configuration) {
            mutableListOf<QualificationSummary>().apply {
                // An agent counts as Windows when its OS matches any entry of
                // windowsSupportedOses. Every other flagged agent falls into the Linux row.
                val isWindows = { agent: AgentsResult ->
                    windowsSupportedOses.any { os -> os.isSameOS(agent.operatingSystem) }
                }
                val windowsAgents = agentsOnUnsupportedOsRelease.filter(isWindows)
                val linuxAgents = agentsOnUnsupportedOsRelease.filterNot(isWindows)
                // This counts distinct hostnames, not results. For example, three flagged agents
                // on two hosts give a count of 2.
                val windowsAgentsSize = agentsQualifierUtils.getUniqueHostnameCount(windowsAgents)
                val linuxAgentsSize = agentsQualifierUtils.getUniqueHostnameCount(linuxAgents)
                // When nothing is flagged, the row is built from the agent API result itself
                // instead of from a count.
                add(
                    if (linuxAgentsSize > 0) {
                        configuration.toQualificationSummary(TestStatus.Manual_actions, linuxAgentsSize)
                    } else {
                        configuration.toQualificationSummary(agents)
                    }
                )
                add(
                    if (windowsAgentsSize > 0) {
                        configurationWindows.toQualificationSummary(TestStatus.Manual_actions, windowsAgentsSize)
                    } else {
                        configurationWindows.toQualificationSummary(agents)
                    }
                )
            }
        }
    }

    override fun toJobsNotQualifiedExcelRows(): List<JobsNotQualified> {
        // If the database failed to return the job list, this yields an empty list instead of
        // rows.
        return jobsListWithNodeId.map { jobsWithNodeId ->
            agentsOnUnsupportedOsRelease.flatMap {
                AgentsQualifierUtils.getJobsThatRunInAgentOrHostGroup(
                    jobsWithNodeId,
                    hostGroups.orDefault(),
                    it.agentName,
                    "Running on agent with unsupported OS release.\n%s: %s."
                )
            }.distinct()
        }.getOrElse { emptyList() }
    }

    /**
     * listOfNotNull leaves the result empty when no sheet is returned.
     */
    override fun toSheetData(): List<SheetData> {
        return listOfNotNull(
            createAgentSheetUnsupportedOsVersions(this.agentsOnUnsupportedOsRelease)
        )
    }

    /**
     * The sheet helper is given an empty-list fallback and the configuration description to use
     * when loading the job list failed.
     */
    private fun createAgentSheetUnsupportedOsVersions(agents: List<AgentsResult>) =
        jobsListWithNodeId.sheetDataOrPartialOnFailure(fallback = emptyList(), configuration.description) { jobsList ->
            agentsQualifierUtils.createAgentSheetUnsupportedOsVersions(agents, jobsList, hostGroups)
        }
}
