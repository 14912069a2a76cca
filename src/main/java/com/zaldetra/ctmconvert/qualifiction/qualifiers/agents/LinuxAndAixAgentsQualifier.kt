/*
 * Qualifies Linux and AIX agents and produces a summary row and an agents-to-install sheet for the
 * qualification report. The agent list, supported operating systems and aliases go into one
 * AgentsQualifierUtils, whose results are computed lazily and shared by both outputs. Both outputs
 * are built through helpers that take the jobs-with-node-id lookup, an Either that may hold a
 * database failure.
 */
package com.zaldetra.ctmconvert.qualifiction.qualifiers.agents

import arrow.core.Either

import com.zaldetra.ctmconvert.LinuxAndAixAgentsHelixQualificationConfiguration
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.QualifierServer
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.sheetDataOrPartialOnFailure
import com.zaldetra.ctmconvert.qualifyUtils.toQualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.unableToExtractSummaryOrRunIfSuccess

import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

open class LinuxAndAixAgentsQualifier(
	val ctmName: String,
	val emDatabase: EmDatabase,
	val agents: Either<ApiFailure, List<AgentDetails>>,
	val hostGroups: Either<ApiFailure, List<HostGroupData>>,
	val aliases: Either<DataBaseFailure, List<AgentInfo>>,
	private val jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>,
) : QualifierServer {

	/**
	 * Declared before agentsQualifierUtils on purpose: Kotlin runs property initializers in
	 * declaration order, so moving this below would hand the helper an uninitialized
	 * configuration.
	 */
	override val configuration = LinuxAndAixAgentsHelixQualificationConfiguration()

	private val agentsQualifierUtils = AgentsQualifierUtils(
		agents.orDefault(), configuration, configuration.supportedOperatingSystems, aliases
	)

	/**
	 * Lazy, so the agent evaluation runs at most once, on first use by either output, and not in
	 * the constructor.
	 */
	private val results: AgentsResults by lazy { agentsQualifierUtils.getAgentsResults() }

	override fun toSummaryExcelRows(): List<QualificationSummary> {
		return jobsListWithNodeId.unableToExtractSummaryOrRunIfSuccess(configuration) {
			// At least one qualified agent means the summary asks for manual actions, with the
			// count taken from getUniqueHostnameCount rather than the raw number of agents.
			if (results.qualifiedAgents.isNotEmpty()) {
				configuration.toQualificationSummary(
					TestStatus.Manual_actions,
					agentsQualifierUtils.getUniqueHostnameCount(results.qualifiedAgents)
				)
			} else {
				// No qualified agents: the summary is derived from the agents Either itself, so an
				// API failure from fetching agents is still available to it.
				configuration.toQualificationSummary(agents)
			}
		}
	}

	/**
	 * The helper yields one nullable sheet; the trailing let turns it into a list of zero or one
	 * sheets.
	 */
	override fun toSheetData() =
		jobsListWithNodeId.sheetDataOrPartialOnFailure(emptyList(), configuration.description) { jobsWithNodeId ->
			agentsQualifierUtils.createHelixAgentsToInstallSheet(results.qualifiedAgents, jobsWithNodeId, hostGroups)
		}.let { if (it != null) listOf(it) else emptyList() }

}
