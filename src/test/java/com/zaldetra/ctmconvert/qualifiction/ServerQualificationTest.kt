/*
 * Runs Main.startQualification for one server in this JVM, against the StandIn's EM endpoint and
 * the database at test.db.url. It then reads back the Excel report that the run writes. qualify
 * fills Arguments with the server name, an output folder per server and a reports folder under
 * dir, and Action.Q_CtmServerOnly; only the password varies. Each test instance gets a new StandIn
 * and temporary folder, and the StandIn is closed after the test.
 */
package com.zaldetra.ctmconvert.qualifiction

import com.zaldetra.ctmconvert.StandIn
import com.zaldetra.ctmconvert.Action
import com.zaldetra.ctmconvert.Arguments
import com.zaldetra.ctmconvert.Main
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseParameters
import com.zaldetra.ctmconvert.readConfiguration
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.jetbrains.exposed.sql.Database
import java.nio.file.Files
import kotlin.io.path.createTempDirectory
import kotlin.io.path.exists
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Main.startQualification against the EM Automation API stand-in (started here) and the EM database stand-in. */
class ServerQualificationTest {
    private val standIn = StandIn("em-seed.json")
    private val database = Database.connect(System.getProperty("test.db.url"), user = "emuser", password = "empass")
    private val dir = createTempDirectory("server-qualification")

    /**
     * The password defaults to empass, which the other tests also log in with.
     */
    private fun qualify(server: String, password: String = "empass") = Main(readConfiguration()).startQualification(
        database, server, Arguments(
            standIn.emEndpoint, server, "emuser", password, "$dir/output-$server", EmDatabaseParameters.EMPTY,
            Action.Q_CtmServerOnly, "libmemsymControlFile.txt", "$dir/reports", server
        )
    )

    @AfterTest
    fun stop() = standIn.close()

    @Test
    fun `the report of ctm-dev holds its summary by rank, the jobs not qualified and the sheet of each test`() {
        // Status 0 and the folder JSON in output-ctm-dev show that folders were extracted before
        // the report was written.
        assertEquals(0, qualify("ctm-dev"))
        assertTrue(dir.resolve("output-ctm-dev/DEV_TESTS.json").exists())
        // Every cell is read as a string, and the sheets are keyed by name in workbook order.
        val sheets = XSSFWorkbook(Files.newInputStream(dir.resolve("reports/ctm-dev_SaaS_Qualification.xlsx"))).use { workbook ->
            workbook.associate { sheet -> sheet.sheetName to sheet.map { row -> row.map { it.stringCellValue } } }
        }
        // The sheet order is fixed: Summary, Jobs not qualified, then the test sheets in this
        // order.
        assertEquals(
            listOf("Summary", "Jobs not qualified", "Folders that failed to extract", "SaaS Agents to Install", "Agents on Incompatible OS",
                "Agents on Unsupported Release", "Remote Agents", "Unavailable Agents"),
            sheets.keys.toList()
        )
        // The header is dropped, and the first four cells of each summary row are kept: test,
        // status, message and count.
        val summary = sheets.getValue("Summary").drop(1).map { it.take(4) }
        // Job Types has the highest rank, so it comes first. Folders That Failed to Extract is
        // last, with LIBMEMSYM Variables just above it.
        assertEquals(listOf("Job Types", "Incompatibility found", "Messaging jobs are not supported in Control-M SaaS", "1"), summary.first())
        assertEquals(listOf("LIBMEMSYM Variables", "Manual actions"), summary[summary.size - 2].take(2))
        assertEquals(listOf("Folders That Failed to Extract", "Manual actions", "The Automation API could not export some folders", "1"), summary.last())
        assertTrue(listOf("Agents on Incompatible Operating Systems", "Manual actions") in summary.map { it.take(2) })
        // Index 1 is the first data row after the header.
        val msgJob = sheets.getValue("Jobs not qualified")[1]
        assertEquals(listOf("DEV_TESTS", "dev_msg"), msgJob.take(2))
        // The third cell lists the job's attributes as comma-separated NAME=value pairs.
        assertTrue("ACCOUNT=DEVQ, ACTION_TYPE=RECEIVE, REPLYMSGONLY=N/A" in msgJob[2])
        assertEquals("DEV_BROKEN", sheets.getValue("Folders that failed to extract")[1][0])
        assertEquals(listOf("hpux-dev-01", "hpux-dev-01.example", "HP-UX 11.31"), sheets.getValue("Agents on Incompatible OS")[1].take(3))
        assertEquals("rh-dev-01", sheets.getValue("Remote Agents")[1][0])
        assertEquals("win-dev-01", sheets.getValue("Unavailable Agents")[1][0])
    }

    @Test
    fun `a refused login ends with 1 and writes no report`() {
        // A refused login ends with 1 before any reports folder is created.
        assertEquals(1, qualify("ctm-prod", password = "wrong"))
        assertFalse(dir.resolve("reports").exists())
    }
}
