/*
 * Runs the import command against a local SaaS server object built from a seed file, which can
 * save its state to a file the test reads back. Import.import takes the arguments, a temporary
 * folder, a client factory and a script runner. It records its outcome in Import.deployResults and
 * Import.failedEntities, which the logResults test clears by hand. packageDir lays out one
 * server's JSON files and an AI plug-in, and packTarGz packs folders into the archive named by -a.
 * stop closes any server a test started.
 */
package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.StandIn
import arrow.core.Either
import com.fasterxml.jackson.databind.ObjectMapper
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.ConsolePrinter
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsImport
import com.zaldetra.ctmconvert.onemigrate.commands.Import
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.time.Duration.Companion.seconds

class ImportTest {
    private val dir = Files.createTempDirectory("import-test")
    /**
     * Set by each test that starts a server so stop can close it, and null when a test starts
     * none.
     */
    private var server: StandIn? = null

    @AfterTest
    fun stop() {
        server?.close()
    }

    /** A package as export writes it: ctm-prod's JSON files and one AI plug-in. */
    private fun packageDir(): Path = dir.resolve("pkg").also { pkg ->
        val prod = pkg.resolve("servers/ctm-prod").createDirectories()
        pkg.resolve("em/ai_plugins").createDirectories().resolve("AIREST.ctmai").writeText("""{"jobTypeId": "AIREST"}""")
        // Of these four settings only HISTORY_RETENTION_DAYS is expected to be imported, and the
        // reader drops the others.
        prod.resolve("server_settings.json").writeText("""[{"name": "NEW_DAY_TIME", "value": "0700"}, {"name": "HISTORY_RETENTION_DAYS", "value": "5"},
            {"name": "DEFAULT_HOST_NAME", "value": "ctm-prod"}, {"name": "MAXJOBS", "value": ""}]""")
        // The SYSTEM list holds a log destination, a nameless one and OPS, and only OPS is
        // expected back. PROD_LIST keeps IOALOG.
        prod.resolve("notification_destination.json").writeText("""{"activeListName": "PROD_LIST", "shoutDestinationLists": [
            {"name": "SYSTEM", "shoutDestinations": [{"name": "IOALOG"}, {"name": ""}, {"name": "OPS", "address": "Server", "destination": "E"}]},
            {"name": "PROD_LIST", "shoutDestinations": [{"name": "IOALOG", "address": "Mail", "destination": "ops@x.com"}]}]}""")
        prod.resolve("pool_variables.json").writeText("""{"variables": [{"%%\\PROD\\DB": "findb"}]}""")
        // The empty value is expected to arrive on the server as %%BLANK0.
        prod.resolve("global_variables.json").writeText(
            """{"ctmParameters": {"variablesNameValue": [{"variableName": "%%\\SITE", "variableValue": ""}]}}""")
        prod.resolve("resources.json").writeText("""[{"name": "DB_SLOTS", "max": 5}]""")
        prod.resolve("hostgroups.json").writeText("""[{"hostgroup": "HG1", "agents": ["a1"]}]""")
    }

    @Test
    fun `import -v deploys the package to the SaaS stand-in, and a second run finds it there`() {
        val state = dir.resolve("state.json")
        // state is where the server saves its data, and the test reads it back below.
        val saas = StandIn("saas-seed.json", state).also { server = it }
        // packageDir is called twice, and the second call overwrites the same files.
        val archive = packTarGz(listOf(packageDir().resolve("em"), packageDir().resolve("servers")), dir.resolve("ctm-package.tar.gz"))
        val scriptRuns = mutableListOf<Collection<String>>()
        // The last lambda replaces running the script: it records the arguments and returns 0 as
        // the exit code.
        fun import() = Import.import(arrayOf("-e", saas.saasEndpoint, "-t", "saas-token", "-a", "$archive", "-v"), dir.resolve("tmp"),
            { endpoint, token -> getAapiSaasClient(10.seconds, endpoint, token) }, { _, arguments, _, _ -> scriptRuns += arguments; 0 })
        // Formats each result as server/entity/count/status. The AI plug-in has no server, so its
        // entry starts with a slash.
        fun results() = Import.deployResults.joinToString { "${it.server}/${it.entity}/${it.count}/${it.status}" }

        assertEquals(0, import())
        // The script's third argument points it at the archive.
        assertEquals("--export_file_location=$archive", scriptRuns.single().elementAt(2))
        // Notification Destination counts the 2 lists, and activating the destination list is its
        // own result.
        assertEquals("/AI Plugin/1/SUCCESS, ctm-prod/Server Settings/1/SUCCESS, ctm-prod/Notification Destination/2/SUCCESS, " +
            "ctm-prod/Activate Destination List/1/SUCCESS, ctm-prod/Pool Variable/1/SUCCESS, ctm-prod/Global Variable/1/SUCCESS, " +
            "ctm-prod/Resource/1/SUCCESS, ctm-prod/HostGroup/1/SUCCESS", results())
        val prod = ObjectMapper().readTree(state.toFile())["servers"]["ctm-prod"]
        assertEquals("%%BLANK0", prod["variables"]["global"]["%%\\SITE"].asText())
        // Only the one remaining setting reaches the server's params.
        assertEquals("""[{"name":"HISTORY_RETENTION_DAYS","value":"5"}]""", prod["params"].toString())

        // A second run against the server state the first run left.
        assertEquals(0, import())
        // Entities the first run created now report ALREADY_EXISTS. Settings and list activation
        // report SUCCESS again, and an extra HostGroup result with count 0 and NONE is expected.
        assertEquals("/AI Plugin/1/ALREADY_EXISTS, ctm-prod/Server Settings/1/SUCCESS, ctm-prod/Notification Destination/2/ALREADY_EXISTS, " +
            "ctm-prod/Activate Destination List/1/SUCCESS, ctm-prod/Pool Variable/1/ALREADY_EXISTS, ctm-prod/Global Variable/1/ALREADY_EXISTS, " +
            "ctm-prod/Resource/1/ALREADY_EXISTS, ctm-prod/HostGroup/1/ALREADY_EXISTS, ctm-prod/HostGroup/0/NONE", results())
        // ALREADY_EXISTS does not count as failed.
        assertEquals(emptyList(), Import.failedEntities)
    }

    @Test
    fun `a second import -ifw of another package deploys only that package's folders`() {
        // No state file is given, so this server starts from the seed alone.
        val saas = StandIn("saas-seed.json").also { server = it }
        fun import(folder: String): List<String> {
            // Each package holds one folder's JSON under if_migration/netbackup, with a job whose
            // Host is empty.
            dir.resolve("$folder/servers/ctm-prod/if_migration/netbackup/$folder").createDirectories().resolve("$folder.json")
                .writeText("""{"$folder": {"Type": "Folder", "JOB": {"Type": "Job:NetBackup", "Host": ""}}}""")
            val archive = packTarGz(listOf(dir.resolve("$folder/servers")), dir.resolve("$folder.tar.gz"))
            assertEquals(0, Import.import(arrayOf("-e", saas.saasEndpoint, "-t", "saas-token", "-a", "$archive", "-ifw"), dir.resolve("tmp"),
                { endpoint, token -> getAapiSaasClient(10.seconds, endpoint, token) }, { _, _, _, _ -> 0 }))
            // Each run must show only its own folder, so deployResults holds only this import's
            // results.
            return Import.deployResults.map { "${it.entity} ${it.count} ${it.status}" }
        }
        assertEquals(listOf("Integration Factory Migration Jobs (SaaS workspace) 1 SUCCESS"), import("FOLDER_A"))
        // The second package deploys its one folder, not both folders.
        assertEquals(listOf("Integration Factory Migration Jobs (SaaS workspace) 1 SUCCESS"), import("FOLDER_B"))
    }

    @Test
    fun `logResults counts SUCCESS, ALREADY_EXISTS and FAILED, NONE for no result, and lists the failed items`() {
        // The result lists are shared object state that logResults appends to, so they are cleared
        // first.
        Import.deployResults.clear()
        Import.failedEntities.clear()
        // A Left whose message says already exists counts as ALREADY_EXISTS, and any other Left as
        // FAILED. Each Right counts once, whatever its value, which gives 2 SUCCESS here.
        val results = listOf("a" to Either.Right(1), "b" to Either.Left(ApiFailure(null, "Resource b already exists")),
            "c" to Either.Left(ApiFailure(null, "Server down")), "d" to Either.Right(2))
        Import.logResults(results, "ctm-prod", "Resource")
        // An empty list still adds one entry, with count 0 and status NONE.
        Import.logResults(emptyList<Pair<String, Either<ApiFailure, Int>>>(), "ctm-prod", "HostGroup")
        assertEquals(listOf("Resource 2 SUCCESS", "Resource 1 ALREADY_EXISTS", "Resource 1 FAILED", "HostGroup 0 NONE"),
            Import.deployResults.map { "${it.entity} ${it.count} ${it.status}" })
        // Only the FAILED item is listed, paired with its entity type.
        assertEquals(listOf("Resource" to "c"), Import.failedEntities)
    }

    @Test
    fun `exactly one scope option is accepted, and --control-m-server-data only with -s`() {
        val archive = Files.createFile(dir.resolve("p.tar.gz")).toString()
        fun parse(vararg scope: String) = ArgumentsImport.parse(arrayOf("-e", "tenant.example", "-t", "t", "-a", archive, *scope), ConsolePrinter, false)
        // A bare host becomes an https URL with -aapi appended to its first label and
        // /automation-api as the path.
        assertEquals("https://tenant-aapi.example/automation-api", parse("-ifw").apiEndpoint)
        // Refused: two scopes, -s together with -fo, no scope at all, and --control-m-server-data
        // without -s.
        listOf(arrayOf("-v", "-c"), arrayOf("-s", "ctm-prod", "-fo"), arrayOf(), arrayOf("-v", "--control-m-server-data")).forEach {
            // A refused parse leaves apiEndpoint unset, so reading it throws
            // UninitializedPropertyAccessException.
            assertFailsWith<UninitializedPropertyAccessException> { parse(*it).apiEndpoint }
        }
        assertEquals("ctm-prod", parse("-s", "ctm-prod", "--control-m-server-data").serverName)
    }

    @Test
    fun `server settings with a SaaS default or unsupported by SaaS, and the SYSTEM list's log destinations, are not imported`() {
        val reader = PackageReader(packageDir())
        // Of the four settings written by packageDir, only HISTORY_RETENTION_DAYS remains.
        assertEquals(listOf("HISTORY_RETENTION_DAYS" to "5"), reader.readServerSettings("ctm-prod"))
        // The log destination and the nameless one are dropped from SYSTEM only, while PROD_LIST
        // keeps IOALOG.
        assertEquals(listOf("SYSTEM" to listOf("OPS"), "PROD_LIST" to listOf("IOALOG")),
            reader.readNotificationDestinations("ctm-prod").map { (list, destinations) -> list to destinations.map { it.name } })
    }
}
