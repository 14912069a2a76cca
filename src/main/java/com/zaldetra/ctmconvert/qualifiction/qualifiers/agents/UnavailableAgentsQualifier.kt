/*
 * Reports the agents whose Automation API status is "Unavailable", in any letter case, and the
 * jobs that run on them directly or through a host group. The unavailable list is computed lazily
 * and then shared by the summary, the jobs-not-qualified rows and the sheet. Each of these three
 * outputs first checks that the jobs were extracted from the EM database.
 */
package com.zaldetra.ctmconvert.qualifiction.qualifiers.agents

import arrow.core.Either
import arrow.core.getOrElse
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.UnavailableAgentsHelixQualificationConfiguration
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.qualifiction.qualifiers.QualifierServer
import com.zaldetra.ctmconvert.qualifyUtils.JobsNotQualified
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.sheetsDataOrPartialOnFailure
import com.zaldetra.ctmconvert.qualifyUtils.toQualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.unableToExtractSummaryOrRunIfSuccess
import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

/** Agents that the Automation API reports unavailable. */
open class UnavailableAgentsQualifier(
    val ctmName: String,
    val agents: Either<ApiFailure, List<AgentDetails>>,
    val emDatabase: EmDatabase,
    val hostGroups: Either<ApiFailure, List<HostGroupData>>,
    val aliases: Either<DataBaseFailure, List<AgentInfo>>,
    private val jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>
) : QualifierServer {
    override val configuration = UnavailableAgentsHelixQualificationConfiguration()

    private val agentsQualifierUtils = AgentsQualifierUtils(agents.orDefault(), configuration, configuration.supportedOperatingSystems, aliases)

    /**
     * Evaluated on first use by any of the three outputs and reused by the other two.
     */
    private val results by lazy { agentsQualifierUtils.getUnavailableAgents() }

    override fun toSummaryExcelRows(): List<QualificationSummary> =
        jobsListWithNodeId.unableToExtractSummaryOrRunIfSuccess(configuration) {
            // For example, two unavailable agents give a Manual actions row with count 2; with
            // none, the row is built from the agents result itself.
            if (results.isNotEmpty()) configuration.toQualificationSummary(TestStatus.Manual_actions, results.size)
            else configuration.toQualificationSummary(agents)
        }

    /**
     * When the jobs could not be extracted, no rows are listed.
     */
    override fun toJobsNotQualifiedExcelRows(): List<JobsNotQualified> =
        jobsListWithNodeId.map { jobsWithNodeId ->
            results.flatMap {
                // A job on host group HG that holds an unavailable agent gets the issue "Running
                // on an unavailable agent.\nHost Group: HG."; distinct drops the repeated row when
                // HG holds two such agents.
                AgentsQualifierUtils.getJobsThatRunInAgentOrHostGroup(
                    jobsWithNodeId, hostGroups.orDefault(), it.agentName, "Running on an unavailable agent.\n%s: %s."
                )
            }.distinct()
        }.getOrElse { emptyList() }

    /**
     * The sheet is built without the plug-ins column, as createAgentSheet adds it only when asked.
     */
    override fun toSheetData(): List<SheetData> =
        jobsListWithNodeId.sheetsDataOrPartialOnFailure(emptyList(), configuration.description) { jobsWithNodeId ->
            agentsQualifierUtils.createAgentSheet("Unavailable Agents", results, jobsWithNodeId, hostGroups)
        }
}
