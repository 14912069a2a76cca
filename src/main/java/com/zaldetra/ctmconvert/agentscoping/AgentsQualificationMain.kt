/*
 * Builds the agent scoping Excel workbook of one Control-M/Server. run logs in to the Automation
 * API and builds a second client for the API version that login reports. It then reads the agents,
 * remote hosts and host groups, keeping the agents and remote hosts whose names match a wildcard
 * filter, and reads agent aliases and jobs from the EM database. All of these go to six
 * qualifiers, and the workbook holds a summary sheet followed by each qualifier's sheets.
 * addColumns appends run-history and peak-concurrency columns to sheets, matching each row's first
 * cell to an agent through the alias list.
 */
package com.zaldetra.ctmconvert.agentscoping

import arrow.core.Either
import arrow.core.getOrElse
import com.zaldetra.ctmconvert.Arguments
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.Factory
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.orEmpty
import com.zaldetra.ctmconvert.extensions.fullPathString
import com.zaldetra.ctmconvert.fixApiEndpoint
import com.zaldetra.ctmconvert.orDefault
import com.zaldetra.ctmconvert.qualify.excelUtils.summarySheet
import com.zaldetra.ctmconvert.qualify.excelUtils.writeWorkbook
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import com.zaldetra.ctmconvert.qualifyUtils.toReadableString
import java.nio.file.Paths
import java.time.LocalDate
import org.jetbrains.exposed.sql.Database

/** The statistics cover the last NUMBER_OF_DAYS days, up to the end of yesterday. */
private const val NUMBER_OF_DAYS = 30L

/** Writes the agent scoping workbook of one Control-M/Server. */
class AgentsQualificationMain(private val factory: Factory) {
    fun run(arguments: Arguments, database: Database) {
        val ctmName = arguments.control_m_server_name
        val endpoint = fixApiEndpoint(arguments.apiEndpoint)
        val client = factory.onPremAapiClientBuilder.forServer(endpoint)
        // If login fails, the error is printed and run stops here, so no workbook is written.
        val login = client.login(arguments.apiUser, arguments.apiPassword).getOrElse {
            return factory.printer.error("Unable to log in to the Automation API $endpoint as ${arguments.apiUser}: ${it.message}")
        }
        // The login version decides which client is used from here on; a missing version is passed
        // as an empty string.
        val aapiClient = factory.onPremAapiClientBuilder.forAAPIVersion(endpoint, login.version.orEmpty(), client.apiClient)
        // Only "*" is a wildcard: the filter is split on it, each piece is escaped as literal text
        // and the pieces are joined with ".*". For example, "web*01" becomes \Qweb\E.*\Q01\E,
        // which matches "web-prod-01". matches() needs the whole name to fit. A blank filter
        // becomes "*", so every name matches.
        val filter = Regex(arguments.agentNameFilter.ifBlank { "*" }.split("*").joinToString(".*") { Regex.escape(it) })
        // The filter applies only to a successful read; a failure stays in the Either and reaches
        // the qualifiers unchanged.
        val agents = aapiClient.getAgents(ctmName).map { agents -> agents.filter { filter.matches(it.nodeId) } }
        val remoteHosts = aapiClient.getRemoteHosts(ctmName).map { hosts -> hosts.filter { filter.matches(it) } }
        val hostGroups = aapiClient.getHostGroups(ctmName)
        val emDatabase = factory.emDatabase(database)
        // Aliases are read only for the agents that passed the filter.
        val aliases = emDatabase.getAgentAliases(ctmName, agents.orDefault().map { it.nodeId })
        val jobs = emDatabase.getJobsWithNodeId(ctmName)
        // The window starts NUMBER_OF_DAYS (30) days before today.
        val startDate = LocalDate.now().minusDays(NUMBER_OF_DAYS)
        val logger = factory.logger
        val qualifiers = listOf(
            LinuxAndAixAgentsQualifierWithConcurrentExecutionsStatistics(ctmName, emDatabase, agents, hostGroups, aliases, jobs, startDate, NUMBER_OF_DAYS, logger),
            WindowsAgentsQualifierWithConcurrentExecutionsStatistics(ctmName, emDatabase, agents, hostGroups, aliases, jobs, startDate, NUMBER_OF_DAYS, logger),
            UnsupportedOsAgentsQualifierWithConcurrentExecutionsStatistics(ctmName, agents, emDatabase, hostGroups, aliases, jobs, startDate, NUMBER_OF_DAYS, logger),
            UnsupportedOsReleasesAgentsQualifierWithConcurrentExecutionsStatistics(ctmName, emDatabase, agents, hostGroups, aliases, jobs, startDate, NUMBER_OF_DAYS, logger),
            RemoteAgentQualifierWithConcurrentExecutionsStatistics(ctmName, emDatabase, remoteHosts, hostGroups, aliases, jobs, startDate, NUMBER_OF_DAYS, logger),
            UnavailableAgentsQualifierWithConcurrentExecutionsStatistics(ctmName, agents, emDatabase, hostGroups, aliases, jobs, startDate, NUMBER_OF_DAYS, logger)
        )
        // A server named "ctm1" gives the file "ctm1_Agents_Scoping.xlsx" in the report folder.
        val path = Paths.get(arguments.report_path).resolve("${ctmName}_Agents_Scoping.xlsx")
        // The summary sheet comes first and gathers the summary rows of all qualifiers; the other
        // sheets follow in qualifier order.
        writeWorkbook(path, listOf(summarySheet(qualifiers.flatMap { it.toSummaryExcelRows() })) + qualifiers.flatMap { it.toSheetData() })
        factory.printer.print("Agent scoping report written to ${path.fullPathString()}")
    }
}

/** Adds the run-history range and the peak concurrent executions of each agent to its rows. */
fun addColumns(
    emDatabase: EmDatabase,
    sheets: List<SheetData>,
    ctmName: String,
    aliases: Either<DataBaseFailure, List<AgentInfo>>,
    startDate: LocalDate,
    numberOfDays: Long,
    logger: CommonLogger
): List<SheetData> {
    // The first cell of a row names the agent (or remote host); an alias leads to the agent that has it.
    fun agentOf(name: String) = aliases.orEmpty().firstOrNull { it.logical_name == name || name in it.logical_aliases_names } ?: AgentInfo(name, emptyList())
    // Logs a database failure with its exception, then turns it into message text so that the text
    // can be placed in cells.
    fun <T> Either<DataBaseFailure, T>.logged() = onLeft { logger.error("Unable to read the run history of $ctmName", it.exception) }
        .mapLeft { "Unable to read the run history: ${it.exception.message}" }

    // The range is written as "HH:mm - HH:mm".
    val range = emDatabase.getRunInfoHistoryRange(ctmName, startDate, numberOfDays).logged()
        .map { (from, to) -> "${from.toReadableString("HH:mm")} - ${to.toReadableString("HH:mm")}" }
    // Peaks are queried once for the distinct agents of all rows in all sheets. Because names are
    // resolved through aliases, a row that names an alias shares its agent's entry.
    val peaks = emDatabase.getConcurrentExecutionsOnAgents(sheets.flatMap { it.rows }.map { agentOf(it.first()) }.distinct(), ctmName, startDate, numberOfDays, 0)
        .logged()
    return sheets.map { sheet ->
        sheet.copy(headers = sheet.headers + listOf("Run History", "Max Concurrent Executions", "Max Concurrent Executions At"), rows = sheet.rows.map { row ->
            val peak = peaks.map { list -> list.firstOrNull { it.agentName == agentOf(row.first()).logical_name } }
            // Both sides of the Either become cell text. On a read failure, the error message
            // fills these columns in every row.
            row + listOf(range, peak.map { it?.maxConcurrentExecutions?.toString() ?: "0" }, peak.map { it?.time?.toReadableString("HH:mm").orEmpty() })
                .map { cell -> cell.fold({ it }, { it }) }
        })
    }
}
