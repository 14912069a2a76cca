package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.StandIn
import com.zaldetra.ctmconvert.withConsole
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.io.path.inputStream
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.outputStream
import kotlin.io.path.readText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

/** Runs through the Workload Archiving stand-in scripts (database wadb from stubs/wadb/create.sh). */
class WorkloadArchiveTest {
    @TempDir
    lateinit var dir: Path
    /**
     * arrayOf(*args) spreads the vararg into a new Array, which is what workLoadArchive takes.
     */
    private fun workLoadArchive(vararg args: String) = withConsole { SaasMigrationMain().workLoadArchive(arrayOf(*args)) }

    @Test
    fun `export writes a compressed data file per table of the archive database`() {
        val output = dir.resolve("export")
        val (status, _) = workLoadArchive("export", "-host", "127.0.0.1", "-port", "5432", "-name", "wadb", "-u", "wauser", "-p", "wapass", "-o", output.toString())
        assertEquals(0, status)
        // The names are sorted, so the check does not depend on the order of the directory
        // listing.
        assertEquals(listOf("archived_job_outputs.csv.gz", "archived_job_runs.csv.gz"), output.listDirectoryEntries().map { it.name }.sorted())
        assertContains(GZIPInputStream(output.resolve("archived_job_runs.csv.gz").inputStream()).reader().readText(), "ctm-prod,Payroll,pay-calc")
    }

    @Test
    fun `import sends the records of the data files to the tenant, and report shows its progress`() {
        val files = Files.createDirectories(dir.resolve("files"))
        // The header plus two rows give the two records that report counts below. use closes the
        // writer, which writes the gzip trailer.
        GZIPOutputStream(files.resolve("archived_job_runs.csv.gz").outputStream()).writer().use { it.write("RUN_ID,JOB_NAME\n1,a\n2,b\n") }
        StandIn("saas-seed.json", dir.resolve("saas.json")).use { saas ->
            assertEquals(0, workLoadArchive("import", "-e", saas.saasEndpoint, "-t", "saas-token", "-a", files.toString(), "--python", "python3").first)
            // The StandIn keeps its state in saas.json, so the second row's JOB_NAME appearing
            // there shows the records arrived.
            assertContains(dir.resolve("saas.json").readText(), "\"JOB_NAME\": \"b\"")

            val (status, console) = workLoadArchive("report", "-e", saas.saasEndpoint, "-t", "saas-token", "-d", "1", "--python", "python3")
            assertEquals(0, status)
            assertContains(console, "archived_job_runs: 2 records")
        }
    }

    @Test
    fun `an unknown subcommand prints the help`() {
        val (status, console) = workLoadArchive("bogus")
        // An unknown subcommand prints the help and still ends with 0, unlike an unknown top-level
        // command, which ends with 1.
        assertEquals(0, status)
        assertContains(console, "Command Usage")
    }
}
