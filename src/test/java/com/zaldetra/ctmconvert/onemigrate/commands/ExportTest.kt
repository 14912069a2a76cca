/*
 * Runs the export command end to end in a child JVM, then opens the package it writes with
 * PackageReader. export builds the full command line: the EM credentials and the StandIn's EM
 * endpoint, the database URL from test.db.url, a time-zone folder, and the out folder under work,
 * followed by any extra arguments. user.home is set to the EM home under test. The first test
 * checks the console tables and each server's packed files. The second checks that a failed
 * qualification stops before anything is written.
 */
package com.zaldetra.ctmconvert.onemigrate.commands

import com.zaldetra.ctmconvert.StandIn
import com.zaldetra.ctmconvert.onemigrate.IntegrationFactoryPlugins
import com.zaldetra.ctmconvert.onemigrate.PackageReader
import com.zaldetra.ctmconvert.onemigrate.packTarGz
import com.zaldetra.ctmconvert.onemigrate.unpackTarGz
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * The export job against the stand-ins (EM Automation API started here, EM database from create.sh). Export.export
 * runs in a JVM of its own: the EM home (-Duser.home) is read once per JVM, and the tool ends with exit().
 */
class ExportTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own temporary folder and
     * its own StandIn.
     */
    private val work = Files.createTempDirectory("export-test")
    private val standIn = StandIn("em-seed.json")

    @AfterTest
    fun stop() = standIn.close()

    /**
     * Creates the folder under work, including missing parents, and writes each name-to-text pair
     * as a file in it. It returns the folder, so one call both builds a fixture and yields its
     * path.
     */
    private fun dir(name: String, vararg files: Pair<String, String>): Path =
        work.resolve(name).createDirectories().also { dir -> files.forEach { (file, text) -> dir.resolve(file).writeText(text) } }

    /** Export.export through the tool's main; the exit status and the output. */
    private fun export(emHome: Path, vararg args: String): Pair<Int, String> {
        val java = Paths.get(System.getProperty("java.home"), "bin", "java").toString()
        // stdin is closed right after start, so any prompt reads end of input. The first test
        // relies on this for ctm-dev.
        val process = ProcessBuilder(
            listOf(java, "-Duser.home=${emHome.toAbsolutePath()}", "-cp", System.getProperty("surefire.test.class.path"), "com.zaldetra.ctmconvert.onemigrate.MainKt",
                "export", "-u", "emuser", "-p", "empass", "-e", standIn.emEndpoint, "--db-connection-string", System.getProperty("test.db.url"),
                "--db-user", "emuser", "--db-password", "empass", "--skip-space-check", "-t", dir("tz", "TimeZone.json" to "{}").toString(),
                "-o", work.resolve("out").toString()) + args
        ).redirectErrorStream(true).start().also { it.outputStream.close() } // the console has no answer
        // ANSI colour sequences are removed so the table regexes below match plain text.
        val output = process.inputStream.bufferedReader().readText().replace(Regex("\u001b\\[[0-9;]*m"), "")
        return process.waitFor() to output
    }

    @Test
    fun `export packs the EM export, the AI plug-ins and every migrating server's files`() {
        // archives receives one CTMSExportForSaaS-<name>.tar.gz per listed name. Each packs a
        // folder holding a runas users file for that name.
        val archives = dir("ctmexport")
        // dr-ctm-dev's archive is not ctm-dev's: ctm-dev has none, and its prompt finds no answer
        listOf("ctm-prod", "dr-ctm-dev").forEach {
            val users = dir("ctms-$it/CTMSExportForSaaS", "runasusers_without_passwords.json" to """[{"user": "u-$it", "agent": "a"}]""")
            packTarGz(listOf(users), archives.resolve("CTMSExportForSaaS-$it.tar.gz"))
        }
        // The control file for ctm-prod names fin.var, whose one line defines %%FIN_DIR. That
        // variable appears first among ctm-prod's pool variables below.
        val libmemsym = dir("libmemsym", "libmemsymControlFile-ctm-prod.txt" to "fin.var\n", "fin.var" to "%%FIN_DIR=/opt/fin\n")
        // The EM home is a relative path. It resolves against the child's working directory, which
        // ProcessBuilder inherits from this JVM.
        val (status, output) = export(Paths.get("../stubs/em-home"), "-ctmexport", "$archives", "-libmemsym", "$libmemsym")
        assertEquals(0, status, output)
        // Each pattern allows any run of spaces between cells. The checks are: ctm-prod has 4
        // folders, there are 2 AI plug-ins, and ctm-prod has 2 NetBackup jobs with SUCCESS.
        listOf("ctm-prod +\\| Folders +\\| 4 ", "\\| CTM AI Plugins +\\| 2 ", "ctm-prod +\\| NetBackup Jobs +\\| 2 +\\| SUCCESS").forEach { assertContains(output, Regex(it)) }

        // unpackTarGz extracts the package into work/package, and PackageReader reads each
        // server's files from there.
        val pkg = PackageReader(work.resolve("out/ctm-package.tar.gz").unpackTarGz(work.resolve("package")))
        assertEquals(listOf("DB_SLOTS", "CPU_HEAVY"), pkg.readResources("ctm-prod").map { it.name })
        assertEquals(setOf("HG_PROD_LNX", "HG_PROD_MIX"), pkg.readHostGroups("ctm-prod").keys)
        // LIBMEMSYM variables first, then the pool variables
        assertEquals(listOf("%%FIN_DIR", "%%\\PROD\\DB_NAME", "%%\\PROD\\RETRIES"), pkg.readPoolVariables("ctm-prod").flatMap { it.keys })
        assertEquals(listOf("%%\\SITE" to "EU", "%%\\EMPTY_VALUE" to ""), pkg.readGlobalVariables("ctm-prod").map { it.variableName to it.variableValue })
        assertEquals(listOf("WP_PROD_BATCH"), pkg.readActiveWorkLoadPolicies("ctm-prod"))
        assertEquals("Agent", pkg.readNotificationDestinations("ctm-prod")[1].second.single { it.name == "PROD_LOG" }.address)
        assertEquals(mapOf("lnx-prod-01" to listOf("LCP_DB_PROD"), "win-prod-01" to listOf("LCP_SAP_PROD")), pkg.readLocalConnectionProfileNames("ctm-prod"))
        assertEquals(listOf("AIFILECHECK.ctmai", "AIREST.ctmai"), pkg.readAiPluginsFiles().map { it.fileName.toString() })
        // ctm-dev has no server export because the archive was built for dr-ctm-dev. ctm-win is in
        // the package, but with an empty folder.
        assertTrue(pkg.isServerExportExists("ctm-prod") && !pkg.isServerExportExists("ctm-dev") && pkg.isServerFolderEmpty("ctm-win"))
        assertEquals(1, pkg.readIntegrationFactoryMigrationResults("ctm-prod", IntegrationFactoryPlugins.NETBACKUP).size)
        assertContains(work.resolve("package/metadata.txt").readText(), "EM Version    9.0.21.200")
    }

    @Test
    fun `a failed EM qualification ends with 1 before anything is written`() {
        // An EM home without ctm_key.txt
        dir("em-home/ctm_em", "installed-versions.txt" to "EM 9.0.21.200")
        // This EM home holds installed-versions.txt but no ctm_key.txt, so qualification fails
        // with 1. Neither the out folder nor any "Running Script" line may appear, which shows the
        // job stops before the export work starts.
        val (status, output) = export(work.resolve("em-home"))
        assertEquals(1, status, output)
        assertContains(output, "Control-M key ctm_key.txt not found")
        assertFalse(work.resolve("out").exists() || output.contains("Running Script"))
    }
}
