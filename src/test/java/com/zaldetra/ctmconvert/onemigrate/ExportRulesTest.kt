/*
 * Checks the rules that export and import rely on. PackageReader reads export files and saved
 * variables, the qualifiers sort server notification destinations, and LibMemSymConfFileReader
 * resolves variable files from a control file. The last test covers migrateNetBackupJobs. The
 * tests share one temporary work folder, and the last test also needs the database named by
 * test.db.url. Automation API calls are faked with a dynamic proxy that answers every method with
 * one fixed result, so that result alone decides success or failure.
 */
package com.zaldetra.ctmconvert.onemigrate

import arrow.core.Either
import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.LibMemSymConfFileReader
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseImpl
import com.zaldetra.ctmconvert.json
import com.zaldetra.ctmconvert.makeGlobalVariablesSetData
import com.zaldetra.ctmconvert.onemigrate.ResultStatusEnum.FAILED
import com.zaldetra.ctmconvert.onemigrate.ResultStatusEnum.SUCCESS
import com.zaldetra.ctmconvert.qualifiction.qualifiers.adjustedToAgent
import com.zaldetra.ctmconvert.qualifiction.qualifiers.adjustedToAlert
import com.zaldetra.ctmconvert.qualifiction.qualifiers.removeValuesFromDestinations
import com.zaldetra.ctmconvert.qualifiction.qualifiers.unsupportedServerDestinations
import io.swagger.client.model.ShoutDestination
import io.swagger.client.model.ShoutDestinationList
import io.swagger.client.model.ShoutDestinationsListResponse
import java.lang.reflect.Proxy
import java.nio.file.FileSystems
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.minutes
import org.jetbrains.exposed.sql.Database

/** The rules that export rests on. */
class ExportRulesTest {
    /**
     * One temporary folder per test instance, and each test writes into its own subfolder.
     */
    private val work = Files.createTempDirectory("export-rules")

    @Test
    fun `an object with fewer rows than its header says is corrupted, inactive folders are not counted`() {
        val data = work.resolve("data").createDirectories()
        // The header says JOBS has 2 rows but DATA has one JOBS row, so 1 row is reported missing.
        // VARS declares 1 row and has 1.
        data.resolve("a.exp").writeText("EXPORT a.exp\nOBJECT JOBS 2\nOBJECT VARS 1\nDATA :\nJOBS|1\nVARS|1\n")
        // Three folder rows end in Y, Y and N. Only the Y rows count, which gives 2 for ctm-prod.
        data.resolve("folder_definitions.txt").writeText(listOf("Y", "Y", "N").joinToString("") { "1|F|ctm-prod|||||||||UNIX|$it\n" })
        assertEquals(listOf("a.exp file has corrupted object - JOBS missed 1 rows"), PackageReader.emCorruptedObjects(data))
        assertEquals(mapOf("ctm-prod" to 2), PackageReader.emExportedFolders(data))
    }

    @Test
    fun `destinations of the server host go to the agent with a file, to an alert without, values stay for agents only`() {
        // Each item is (name to address) to value, and the address Server marks a destination on
        // the server host.
        val destinations = listOf("LOG" to "Server" to "/var/log/x", "CONSOLE" to "Server" to "", "MAIL" to "Mail" to "x", "AGENT" to "Agent" to "/tmp/y")
            .map { (nameAddress, value) -> ShoutDestination().apply { name = nameAddress.first; address = nameAddress.second; destination = "U"; this.value = value } }
        val response = ShoutDestinationsListResponse().apply { shoutDestinationLists = listOf(ShoutDestinationList().apply { shoutDestinations = destinations }) }
        // Only the destinations with the Server address are reported.
        val unsupported = Either.Right(response).unsupportedServerDestinations()
        assertEquals(listOf("LOG", "CONSOLE"), unsupported.map { it.name })
        // A Server destination with a value, such as a file path, moves to an agent. One with an
        // empty value moves to an alert.
        assertEquals(listOf("LOG") to listOf("CONSOLE"), unsupported.adjustedToAgent().map { it.name } to unsupported.adjustedToAlert().map { it.name })
        // Changes the response in place, clearing the values of every destination except the Agent
        // one.
        response.removeValuesFromDestinations()
        assertEquals(listOf("", "", "", "/tmp/y"), response.shoutDestinationLists[0].shoutDestinations.map { it.value })
    }

    @Test
    fun `a LIBMEMSYM control file names its variable files, relative to it, and a missing one is left out`() {
        val dir = work.resolve("libmemsym").createDirectories()
        // Each line is split at its first equals sign, so %%B keeps x=y, and the # line is
        // skipped.
        dir.resolve("a.var").writeText("%%A=1\n# not a variable\n%%B=x=y\n")
        // Blank and # lines in the control file are ignored, and file names resolve against the
        // control file's folder.
        val control = dir.resolve("control.txt").also { it.writeText("# files\na.var\n\nmissing.var\n") }
        val reader = LibMemSymConfFileReader(control)
        // There is one entry per file found, so the missing file adds none.
        assertEquals(listOf(listOf(mapOf("%%A" to "1"), mapOf("%%B" to "x=y"))), reader.getLibMemSymVariablesFromLocalFile(FileSystems.getDefault()).map { it.variables })
        // info names the file that could not be found.
        assertContains(reader.info(), "missing.var (not found)")
    }

    @Test
    fun `global variables are saved as name and value pairs that the package reader reads back`() {
        val server = work.resolve("servers/ctm-prod").createDirectories()
        // In Kotlin source %%\\A is %%\A. The empty value must come back as empty.
        server.resolve("global_variables.json").writeText(makeGlobalVariablesSetData(mapOf("%%\\A" to "1", "%%\\B" to ""), "ctm-prod").json())
        // Reads back the file written above, under servers/ctm-prod of the work folder.
        assertEquals(listOf("%%\\A" to "1", "%%\\B" to ""), PackageReader(work).readGlobalVariables("ctm-prod").map { it.variableName to it.variableValue })
    }

    @Test
    fun `the NetBackup jobs of a folder count as migrated when the tool converted the folder, as failed when it was not exported`() {
        val db = EmDatabaseImpl(Database.connect(System.getProperty("test.db.url"), user = "emuser", password = "empass"), 1.minutes)
        // Every method of the proxy returns export, whatever its name or arguments, so only the
        // export call's outcome matters.
        fun client(export: Either<ApiFailure, String>) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AAPIClient::class.java)) { _, _, _ -> export } as AAPIClient
        val folder = """[{"BACKUP_NIGHTLY": {"Type": "Folder", "NB": {"Type": "Job:NetBackup", "Host": "h", "RunAs": "nbu", "PolicyName": "full"}}}]"""
        // The count 2 comes from the BACKUP jobs in the database, not from the one job in the
        // folder JSON.
        val migrated = migrateNetBackupJobs("ctm-prod", client(Either.Right(folder)), db, work, CommonLoggerImpl)
        assertEquals(listOf(ResultEntry("ctm-prod", "NetBackup Jobs", 2, SUCCESS)), migrated)
        // The job's RunAs user is written as its ConnectionProfile, in a file under
        // if_migration/netbackup named by folder.
        assertContains(work.resolve("if_migration/netbackup/BACKUP_NIGHTLY/BACKUP_NIGHTLY.json").readText(), "\"ConnectionProfile\": \"nbu\"")
        // A Left from the export marks the same 2 jobs as FAILED.
        assertEquals(listOf(ResultEntry("ctm-prod", "NetBackup Jobs", 2, FAILED)), migrateNetBackupJobs("ctm-prod", client(Either.Left(ApiFailure(null, "x"))), db, work, CommonLoggerImpl))
    }
}
