/*
 * Qualifies remote-host agents, turning each remote host name into a RemoteAgentResult and
 * reporting them as a summary row, a Remote Agents sheet and a list of jobs that cannot be
 * qualified automatically. Results are built lazily, once, and reused by all three outputs. Every
 * output first goes through the jobs-with-node-id Either, and the sheet cells and job lists
 * resolve each host against the aliases and host groups to find its jobs.
 */
package com.zaldetra.ctmconvert.qualifiction.qualifiers.agents

import arrow.core.Either
import arrow.core.getOrElse

import com.zaldetra.ctmconvert.RemoteHostHelixQualificationConfiguration
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.databaseCommon.orEmpty
import com.zaldetra.ctmconvert.qualifiction.qualifiers.QualifierServer
import com.zaldetra.ctmconvert.qualifyUtils.JobsNotQualified
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.sheetsDataOrPartialOnFailure
import com.zaldetra.ctmconvert.qualifyUtils.toQualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.unableToExtractSummaryOrRunIfSuccess

import io.swagger.client.model.HostGroupData

open class RemoteAgentQualifier(
	val ctmName: String,
	val remoteHosts: Either<ApiFailure, List<String>>,
	val emDatabase: EmDatabase,
	val hostGroups: Either<ApiFailure, List<HostGroupData>>,
	val aliases: Either<DataBaseFailure, List<AgentInfo>>,
	private val jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>,
) : QualifierServer {

	override val configuration = RemoteHostHelixQualificationConfiguration()

	/**
	 * Lazy, so every output shares one list; it keeps each entry of remoteHosts, so a repeated
	 * host name gives repeated rows and counts.
	 */
	private val results: List<RemoteAgentResult> by lazy { qualify() }

	private fun qualify() =
		remoteHosts.orDefault().map { RemoteAgentResult(it, configuration) }

	override fun toSummaryExcelRows(): List<QualificationSummary> {
		return jobsListWithNodeId.unableToExtractSummaryOrRunIfSuccess(configuration) {
			// Manual actions are reported only when there are remote hosts and the host groups
			// were fetched; for example, three hosts but a failed host-group call falls to the
			// else branch.
			if (results.isNotEmpty() && hostGroups.isRight()) {
				configuration.toQualificationSummary(
					TestStatus.Manual_actions,
					results.size
				)
			} else {
				// Built from both Eithers, so a failure in either request can still be reflected
				// in the summary.
				configuration.toQualificationSummary(remoteHosts, hostGroups)
			}
		}
	}

	override fun toSheetData() =
		jobsListWithNodeId.sheetsDataOrPartialOnFailure(emptyList(), configuration.description) { jobsWithNodeId ->
			SheetData(
				"Remote Agents",
				listOf(
					"Remote Host",
					"No' of defined Jobs",
					"Application",
					"Sub Application",
				),
				results.map { remoteHost ->
					val currentAgent = aliases.orEmpty().firstOrNull { remoteHost.remoteHostName in it.logical_aliases_names } ?: AgentInfo(remoteHost.remoteHostName, emptyList())
					// The row's four cells follow the header order; currentAgent is the first
					// alias entry listing this host, or else a new AgentInfo with the host name
					// and no aliases.
					listOf(
						remoteHost.remoteHostName,
						getNumberOfAffectedEntities(remoteHost, jobsWithNodeId),
						AgentsQualifierUtils.getApplicationOfTheAgent(currentAgent, jobsWithNodeId, hostGroups.orDefault()),
						AgentsQualifierUtils.getSubApplicationOfTheAgent(currentAgent, jobsWithNodeId, hostGroups.orDefault()),
					)
				},
			)
		}

	/**
	 * Counts the jobs found for the host name, directly or through its host groups, and returns
	 * the count as text for the sheet cell.
	 */
	private fun getNumberOfAffectedEntities(
		remoteAgentResult: RemoteAgentResult,
		jobsWithNodeId: List<JobWithNodeId>
	): String =
		AgentsQualifierUtils.getAffectedEntitiesOfAgent(remoteAgentResult.remoteHostName, jobsWithNodeId, hostGroups.orDefault()).size.toString()

	/**
	 * A failed jobs lookup yields an empty list; otherwise the jobs found for each remote host are
	 * concatenated, with the two-placeholder message passed to the helper as the reason text.
	 */
	override fun toJobsNotQualifiedExcelRows(): List<JobsNotQualified> =
		jobsListWithNodeId.map { jobsWithNodeId ->
			results
				.flatMap { remoteHost ->
					AgentsQualifierUtils.getJobsThatRunInAgentOrHostGroup(
						jobsWithNodeId,
						hostGroups.orDefault(),
						remoteHost.remoteHostName,
						"Running on agent using remote host.\n%s: %s."
					)
				}
		}.getOrElse { emptyList() }
}
