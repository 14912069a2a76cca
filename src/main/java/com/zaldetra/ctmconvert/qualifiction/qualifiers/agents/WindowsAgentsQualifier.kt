/*
 * Counts the agents that the Windows Helix configuration qualifies and reports them as a summary
 * row and as a sheet of agents to install. AgentsQualifierUtils evaluates the agents once, lazily,
 * and both outputs read its qualifiedAgents list. The summary also checks whether any qualified
 * agent still has plugins to install for its jobs, and if so it switches the recommendation text.
 * Both outputs need the job list from the database and pass a failure of that load to shared
 * helpers.
 */
package com.zaldetra.ctmconvert.qualifiction.qualifiers.agents

import arrow.core.Either
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.WindowsAgentsHelixQualificationConfiguration
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.QualifierServer
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.sheetDataOrPartialOnFailure
import com.zaldetra.ctmconvert.qualifyUtils.toQualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.unableToExtractSummaryOrRunIfSuccess
import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

open class WindowsAgentsQualifier(
        val ctmName: String,
        val emDatabase: EmDatabase,
        val agents: Either<ApiFailure, List<AgentDetails>>,
        val hostGroups: Either<ApiFailure, List<HostGroupData>>,
        val aliases: Either<DataBaseFailure, List<AgentInfo>>,
        private val jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>
) : QualifierServer {

    override val configuration = WindowsAgentsHelixQualificationConfiguration()

    /**
     * The helper is built from the agent list, with a default substituted on API failure, and from
     * this configuration's supported systems.
     */
    private val agentsQualifierUtils = AgentsQualifierUtils(agents.orDefault(), configuration, configuration.supportedOperatingSystems, aliases)

    /**
     * This is cached on first use so that the summary and the sheet read a single evaluation.
     */
    private val results: AgentsResults by lazy { agentsQualifierUtils.getAgentsResults() }

    /**
     * The lambda receives the loaded job list as it, which the plugin check below uses.
     */
    override fun toSummaryExcelRows(): List<QualificationSummary> = jobsListWithNodeId.unableToExtractSummaryOrRunIfSuccess(configuration) {
        val uniqueHostnameCount = agentsQualifierUtils.getUniqueHostnameCount(results.qualifiedAgents)
        // With no qualified host, the row comes from the agent API result rather than from a
        // count.
        if (uniqueHostnameCount == 0) {
            configuration.toQualificationSummary(agents)
        } else {
            if (anyAgentHasInstalledPlugins(results.qualifiedAgents, it)) {
                // This keeps the same Manual_actions status and count as the plain case but uses
                // the plugin-specific recommendation.
                QualificationSummary(
                        configuration.description,
                        TestStatus.Manual_actions,
                        configuration.resultMessage,
                        uniqueHostnameCount.toString(),
                        configuration.recommendationForAgentWithPlugins,
                        configuration.rank
                )
            } else {
                configuration.toQualificationSummary(TestStatus.Manual_actions, uniqueHostnameCount)
            }
        }
    }

    /**
     * Builds the sheet of qualified agents with their jobs and host groups. listOfNotNull drops a
     * null sheet.
     */
    override fun toSheetData(): List<SheetData> = listOfNotNull(
            jobsListWithNodeId.sheetDataOrPartialOnFailure(fallback = emptyList(), configuration.description) { jobsWithNodeId ->
                agentsQualifierUtils.createHelixAgentsToInstallSheet(results.qualifiedAgents, jobsWithNodeId, hostGroups)
            })

    /**
     * Returns true as soon as one agent gets a non-blank plugin string from pluginsToInstall. An
     * empty agent list gives false.
     */
    private fun anyAgentHasInstalledPlugins(agentsResults: List<AgentsResult>, jobsWithNodeId: List<JobWithNodeId>) =
            agentsResults.any { !AgentsQualifierUtils.pluginsToInstall(it.agentName, jobsWithNodeId, hostGroups).isBlank() }
}
