/*
 * Runs agent scoping against an Automation API server started by StandIn and the database named by
 * the test.db.url property, then checks the results. The first test reads every sheet of
 * ctm-prod_Agents_Scoping.xlsx as text and checks agent counts, peak times and sheet placement.
 * The second calls addColumns directly, without aliases, with aliases, and with an unreachable
 * database. Expected times are computed from today's date through at, so they follow the day the
 * test runs.
 */
package com.zaldetra.ctmconvert.agentscoping

import arrow.core.Either
import com.zaldetra.ctmconvert.Action
import com.zaldetra.ctmconvert.Arguments
import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.FactoryImpl
import com.zaldetra.ctmconvert.StandIn
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseImpl
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseParameters
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import com.zaldetra.ctmconvert.qualifyUtils.toReadableString
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.jetbrains.exposed.sql.Database
import java.nio.file.Files
import java.time.LocalDate
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.minutes

/** Agent scoping on the EM Automation API and EM database stand-ins. */
class AgentsScopingTest {
    private val database = Database.connect(System.getProperty("test.db.url"), user = "emuser", password = "empass")

    /**
     * Passes one Agents sheet of three agents, a start date six days back and 6. It keeps the
     * single sheet returned and drops the first column of each row, the agent name.
     */
    private fun statistics(emDatabase: EmDatabaseImpl, aliases: List<AgentInfo>) = addColumns(
        emDatabase, listOf(SheetData("Agents", listOf("Agent"), listOf(listOf("lnx-prod-01"), listOf("linux1-b"), listOf("aix-prod-01")))),
        "ctm-prod", Either.Right(aliases), LocalDate.now().minusDays(6), 6, CommonLoggerImpl
    ).single().rows.map { it.drop(1) }

    @Test
    fun `the scoping workbook of ctm-prod holds the peak concurrent executions of each agent`() = StandIn("em-seed.json").use { standIn ->
        val dir = createTempDirectory("agent-scoping")
        AgentsQualificationMain(FactoryImpl()).run(
            Arguments(standIn.emEndpoint, "ctm-prod", "emuser", "empass", "$dir/output", EmDatabaseParameters.EMPTY, Action.Q_CtmServerOnly, "", "$dir", "ctm-prod"),
            database
        )
        val sheets = XSSFWorkbook(Files.newInputStream(dir.resolve("ctm-prod_Agents_Scoping.xlsx"))).use { workbook ->
            workbook.associate { sheet -> sheet.sheetName to sheet.map { row -> row.map { it.stringCellValue } } }
        }
        // Maps each agent row to its last two cells, the peak count and the time it was reached.
        val agents = sheets.getValue("SaaS Agents to Install").associate { it.first() to it.takeLast(2) }
        assertEquals(listOf("4", at(1, 10, 25)), agents.getValue("lnx-prod-01"))
        assertEquals("2", agents.getValue("aix-prod-01")[0])
        assertEquals("1", agents.getValue("win-prod-01")[0])
        // Row 0 holds the headers, so row 1 is the first agent, and the cell before the last holds
        // its count.
        assertEquals(listOf("sol-prod-01", "0"), sheets.getValue("Agents on Incompatible OS")[1].let { listOf(it[0], it[it.size - 2]) })
        assertEquals("rh-prod-01", sheets.getValue("Remote Agents")[1][0])
        assertTrue(sheets.getValue("Summary").size > 1)
    }

    @Test
    fun `addColumns counts the runs of an agent's aliases, and says so when the database fails`() {
        val emDatabase = EmDatabaseImpl(database, 1.minutes)
        val withoutAliases = statistics(emDatabase, emptyList())
        // The first cell is a range from the earliest run, three days ago at 09:00, to the latest,
        // yesterday at 13:15.
        assertEquals("${at(3, 9, 0)} - ${at(1, 13, 15)}", withoutAliases[0][0])
        assertEquals(listOf("3", "1", "2"), withoutAliases.map { it[1] })
        val withAliases = statistics(emDatabase, listOf(AgentInfo("lnx-prod-01", listOf("linux1-a", "linux1-b"))))
        // The aliases of lnx-prod-01 add linux1-a and linux1-b runs to its count, raising it from
        // 3 to 4. The linux1-b row also reads 4.
        assertEquals(listOf("4", "4", "2"), withAliases.map { it[1] })
        assertEquals(at(1, 10, 25), withAliases[1][2])
        // Port 1 on localhost has no database, so every read fails. Still, one row comes back per
        // agent, and every cell holds the failure text.
        val failed = statistics(EmDatabaseImpl(Database.connect("jdbc:postgresql://127.0.0.1:1/none", user = "emuser"), 1.minutes), emptyList())
        assertEquals(3, failed.size)
        assertTrue(failed.flatten().all { it.startsWith("Unable to read the run history") })
    }

    /**
     * Formats the given time on the day daysAgo before today with the HH:mm pattern, matching the
     * workbook cells.
     */
    private fun at(daysAgo: Long, hour: Int, minute: Int) = LocalDate.now().minusDays(daysAgo).atTime(hour, minute).toReadableString("HH:mm")
}
