/*
 * Runs SaasQualificationMain.start in this JVM against a StandIn seeded with em-seed.json and the
 * EM database at test.db.url, inside withConsole. qualify parses the arguments with the password
 * it is given, but always logs the Automation API client in with empass. So only the password
 * handed to start differs between the two tests. The reports are read back from reportDirectory
 * with POI, and the result zip is looked up in the working directory.
 */
package com.zaldetra.ctmconvert.onequalify

import com.zaldetra.ctmconvert.StandIn
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseImpl
import com.zaldetra.ctmconvert.readConfiguration
import com.zaldetra.ctmconvert.withConsole
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.jetbrains.exposed.sql.Database
import java.nio.file.Files
import java.nio.file.Paths
import java.util.zip.ZipFile
import kotlin.io.path.listDirectoryEntries
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.minutes

/** The qualify job (SaasQualificationMain.start) on the EM Automation API and EM database stand-ins; no EM home here. */
class SaasQualificationTest {
    private val emDatabase = EmDatabaseImpl(Database.connect(System.getProperty("test.db.url"), user = "emuser", password = "empass"), 1.minutes)

    private fun qualify(standIn: StandIn, password: String) = withConsole {
        // A parse error throws through error() and fails the test at once.
        val arguments = parseArguments(arrayOf("-u", "emuser", "-p", password, "-e", standIn.emEndpoint), ParameterExceptionHandler { error(it) })
        // first!! throws when the login returns no client, which ends the test before start.
        val client = aapiClientLogin(1.minutes, "emuser", "empass", listOf(standIn.emEndpoint)).first!!
        SaasQualificationMain().start(arguments, readConfiguration(), emDatabase, client)
    }

    /**
     * Reads the first sheet, skips the header row and keeps the first three cells of each row as
     * strings.
     */
    private fun rows(report: String) = XSSFWorkbook(Files.newInputStream(reportDirectory().resolve(report))).use { workbook ->
        workbook.getSheetAt(0).drop(1).map { row -> row.take(3).map { it.stringCellValue } }
    }

    /**
     * The zip's name carries a varying suffix, so zips matches it with a glob in the working
     * directory.
     */
    private fun zips() = Paths.get("").toAbsolutePath().listDirectoryEntries("ControlMSaasQualificationResults_*.zip")

    @Test
    fun `qualify writes the EM report, a report per server and the zip of the folders`() = StandIn("em-seed.json").use { standIn ->
        zips().forEach(Files::delete)
        val (status, console) = qualify(standIn, "empass")
        assertEquals(0, status)
        assertTrue("ctm_key.txt was not found. Control-M/EM Qualification is partial" in console)
        val em = rows("EM_SaaS_Qualification.xlsx")
        assertTrue(listOf("Control-M key", "Incompatibility found") in em.map { it.take(2) })
        assertTrue(listOf("Control-M/EM version", "Pass", "9.0.21.200 can be migrated") in em)
        assertTrue(listOf("Chinese, Japanese or Korean characters", "Pass", "are not used in the EM data") in em)
        assertTrue(listOf("Control-M/Server platform ctm-win", "Incompatibility found", "WINDOWS is not supported") in em)
        // The EM report holds nine rows after the header.
        assertEquals(9, em.size)
        assertEquals(listOf("Control-M/Server platform ctm-dev", "Control-M/Server name ctm-dev"), rows("ctm-dev_Self_Hosted_Qualification.xlsx").map { it[0] })
        assertEquals(listOf(listOf("ctm-dev", "UNIX"), listOf("ctm-prod", "UNIX"), listOf("ctm-win", "WINDOWS")), rows("migration_metadata.xlsx").map { it.take(2) })
        assertTrue(Files.exists(reportDirectory().resolve("ctm-prod_SaaS_Qualification.xlsx")))
        val entries = ZipFile(zips().single().toFile()).use { zip -> zip.entries().toList().map { it.name } }
        assertTrue("output-ctm-dev/DEV_TESTS.json" in entries && "output-ctm-prod/FIN_DAILY.json" in entries)
        assertTrue("not generated" !in console)
    }

    @Test
    fun `the server reports that fail are listed and their statuses add up`() = StandIn("em-seed.json").use { standIn ->
        val (status, console) = qualify(standIn, "wrong")
        // With the wrong password passed to start, the status is 2 and both server reports are
        // listed as not generated. The client login above still succeeds.
        assertEquals(2, status)
        assertTrue("were not generated due to the errors indicated above:\nctm-dev_SaaS_Qualification.xlsx\nctm-prod_SaaS_Qualification.xlsx" in console)
        // The statuses 0, -1 and 2 aggregate to 3, so they are not combined by a plain sum, which
        // would give 1.
        assertEquals(3, aggregateReturnCode(listOf(0, -1, 2)))
    }
}
