/*
 * Builds the qualification tests of one Control-M/Server and writes their results into one Excel
 * report. qualifiers reads the agents, host groups and remote hosts from the Automation API
 * client, and the agent aliases and jobs from the EM database. It then hands those same results to
 * the agent tests, so each source is queried once per call. run calls qualifiers and passes
 * everything the tests produce to writeWorkbook in a fixed order: summary rows, then jobs not
 * qualified, then each test's own sheets.
 */
package com.zaldetra.ctmconvert.qualifiction

import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.Arguments
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.Feature
import com.zaldetra.ctmconvert.ParametersSupportedBySaaS
import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.aapiclient.FolderErrorInfo
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.qualifiction.qualifiers.ApplicationTypeQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.FoldersThatFailedToExtractQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.QualifierServer
import com.zaldetra.ctmconvert.qualifiction.qualifiers.VariableLibmemsymQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.LinuxAndAixAgentsQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.RemoteAgentQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.UnavailableAgentsQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.UnsupportedOsAgentsQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.UnsupportedOsReleasesAgentsQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.WindowsAgentsQualifier
import com.zaldetra.ctmconvert.qualify.databaseExtractor.ExtractedData
import com.zaldetra.ctmconvert.qualify.excelUtils.jobsNotQualifiedSheet
import com.zaldetra.ctmconvert.qualify.excelUtils.summarySheet
import com.zaldetra.ctmconvert.qualify.excelUtils.writeWorkbook
import java.nio.file.FileSystem
import java.nio.file.Path

/** Runs the qualifiers of one Control-M/Server. */
class QualificationEngine(
    private val parametersSupportedBySaaS: ParametersSupportedBySaaS,
    private val largeFoldersJobsCountThreshold: Int,
    private val emDatabase: EmDatabase,
    private val ctmName: String,
    private val arguments: Arguments,
    private val data: ExtractedData,
    private val feature: Feature,
    private val printer: Printer,
    private val logger: CommonLogger,
    private val fileSystem: FileSystem
) {
    /** The server's qualifiers, on its agents, host groups and remote hosts as aapiClient reports them. */
    fun qualifiers(aapiClient: AAPIClient, folderErrors: List<FolderErrorInfo>): List<QualifierServer> {
        val agents = aapiClient.getAgents(ctmName)
        val hostGroups = aapiClient.getHostGroups(ctmName)
        // Aliases are fetched only for the node ids of the agents that the Automation API
        // returned, taken through orDefault().
        val aliases = emDatabase.getAgentAliases(ctmName, agents.orDefault().map { it.nodeId })
        // One read of the server's jobs serves all six agent tests below, which match jobs to
        // agents and host groups by node id.
        val jobs = emDatabase.getJobsWithNodeId(ctmName)
        // The order of this list sets the order of the jobs-not-qualified rows and of the tests'
        // own sheets in the report; the summary rows are re-sorted by rank when the sheet is
        // built.
        return listOf(
            ApplicationTypeQualifier(emDatabase, ctmName),
            VariableLibmemsymQualifier(emDatabase.getLibMemSymValues(ctmName).map { values -> values.map { it.first } }, ctmName),
            FoldersThatFailedToExtractQualifier(folderErrors, fileSystem.getPath(arguments.output_path)),
            LinuxAndAixAgentsQualifier(ctmName, emDatabase, agents, hostGroups, aliases, jobs),
            WindowsAgentsQualifier(ctmName, emDatabase, agents, hostGroups, aliases, jobs),
            UnsupportedOsAgentsQualifier(ctmName, agents, emDatabase, hostGroups, aliases, jobs),
            UnsupportedOsReleasesAgentsQualifier(ctmName, agents, emDatabase, hostGroups, aliases, jobs),
            RemoteAgentQualifier(ctmName, aapiClient.getRemoteHosts(ctmName), emDatabase, hostGroups, aliases, jobs),
            UnavailableAgentsQualifier(ctmName, agents, emDatabase, hostGroups, aliases, jobs)
        )
    }

    /** Runs the qualifiers and writes their report: the summary, the jobs not qualified, then each qualifier's sheets. */
    fun run(aapiClient: AAPIClient, folderErrors: List<FolderErrorInfo>, reportPath: Path) {
        // The tests are rebuilt on every run, so the API and database queries in qualifiers are
        // repeated each time run is called.
        val qualifiers = qualifiers(aapiClient, folderErrors)
        logger.info("Writing the qualification report of $ctmName to $reportPath")
        // writeWorkbook merges sheets that share a name, so two tests that return a sheet of the
        // same name yield one sheet holding both sets of rows under the first one's headers.
        writeWorkbook(reportPath, listOf(
            summarySheet(qualifiers.flatMap { it.toSummaryExcelRows() }),
            jobsNotQualifiedSheet(qualifiers.flatMap { it.toJobsNotQualifiedExcelRows() })
        ) + qualifiers.flatMap { it.toSheetData() })
    }
}
