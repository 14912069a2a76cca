/*
 * Checks the folder-migration steps on one JSON folder. The folder holds a rule-based calendar,
 * file transfers, alert actions and job types that a target may not support.
 * IntegrationFactoryWorkspaceFolderPreparer.prepare applies every step to a JSON string in one
 * call. The engine from FactoryImpl runs only the steps of a Feature's target version on
 * MigrationData, changes its folder in place and returns one MigrationAction with a count per
 * step. The last two tests cover the default-host helper and the workspace-name builder.
 */
package com.zaldetra.ctmconvert.migration

import com.fasterxml.jackson.databind.ObjectMapper
import com.zaldetra.ctmconvert.Feature
import com.zaldetra.ctmconvert.FactoryImpl
import com.zaldetra.ctmconvert.json.Folders
import com.zaldetra.ctmconvert.migration.steps.MigrationData
import com.zaldetra.ctmconvert.migration.workspace.IntegrationFactoryWorkspaceFolderPreparer
import com.zaldetra.ctmconvert.migration.workspace.WorkspaceFolderPrepOptions
import com.zaldetra.ctmconvert.onemigrate.applyDefaultHostToJobs
import com.zaldetra.ctmconvert.onemigrate.integrationFactoryWorkspaceName
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion.APRIL_2026
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion.JULY_2026
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class FolderMigrationTest {
    /**
     * Each job targets one step: an empty transfer list, transfers without Dest, own WeekDays
     * under a folder with a rule-based calendar, Remedy and Mail actions, and job types that may
     * become dummies.
     */
    private val folder = """[{"FIN": {"Type": "Folder", "OrderMethod": "SYSTEM", "RuleBasedCalendars": {"WORKDAYS": {"Type": "Calendar:RuleBased"}},
        "empty_ft": {"Type": "Job:FileTransfer", "FileTransfers": []},
        "copy": {"Type": "Job:FileTransfer", "FileTransfers": [{"TransferOption": "Copy", "Src": "/a"}, {"TransferOption": "Rename", "Src": "/b"}]},
        "own_days": {"Type": "Job:Command", "Command": "ls", "When": {"WeekDays": ["MON"]},
            "If": {"Type": "If:CompletionStatus", "CompletionStatus": "NOTOK",
                "Remedy": {"Type": "Action:Remedy", "Summary": "ls failed", "Urgency": "High"},
                "Mail": {"Type": "Action:Mail", "To": "ops@x.com; dev@x.com", "CC": "boss@x.com"}}},
        "java": {"Type": "Job:Java", "Host": "h1", "RunAs": "u", "ClassName": "Main"},
        "os400": {"Type": "Job:OS400:Full", "Host": "h2"},
        "nbu": {"Type": "Job:NetBackup", "Host": "h1", "Policy": "full"}}}]"""

    @Test
    fun `the workspace preparation runs every step on the folder, keeping the preserved job types`() {
        // The options give the new server, the set of job types to keep and the target version.
        val prepared = IntegrationFactoryWorkspaceFolderPreparer.prepare(folder, WorkspaceFolderPrepOptions("ctm-new", setOf("Job:NetBackup"), APRIL_2026))
        val fin = ObjectMapper().readTree(prepared)[0]["FIN"]
        // A file-transfer job with no transfers is dropped.
        assertFalse(fin.has("empty_ft"))
        assertEquals("ctm-new", fin["ControlmServer"].asText())
        // SYSTEM gets an underscore prefix.
        assertEquals("_SYSTEM", fin["OrderMethod"].asText())
        // A job with its own WeekDays, in a folder that has rule-based calendars, is linked to
        // them with USE PARENT.
        assertEquals("""{"WeekDays":["MON"],"RuleBasedCalendars":{"Included":["USE PARENT"]}}""", fin["own_days"]["When"].toString())
        // Remedy becomes a Notify action to Alerts that carries the Summary, and Urgency is
        // dropped.
        assertEquals("""{"Type":"Action:Notify","Destination":"Alerts","Message":"ls failed"}""", fin["own_days"]["If"]["Remedy"].toString())
        // The space after each separator in To is removed.
        assertEquals("ops@x.com;dev@x.com", fin["own_days"]["If"]["Mail"]["To"].asText())
        // A Copy without Dest gets ~. The Rename gets an empty Dest or none, because path returns
        // a missing node whose text is empty.
        assertEquals(listOf("~", ""), fin["copy"]["FileTransfers"].map { it.path("Dest").asText() })
        // Types the target does not support become Job:Dummy unless they are in the set of types
        // to keep passed in the options.
        assertEquals(listOf("Job:Dummy", "Job:Dummy", "Job:NetBackup"), listOf("java", "os400", "nbu").map { fin[it]["Type"].asText() })
        // A dummy keeps only Type and RunAs plus an added Description, so Host and ClassName are
        // gone.
        assertEquals(setOf("Type", "Description", "RunAs"), fin["java"].fieldNames().asSequence().toSet())
    }

    @Test
    fun `the migration engine runs the steps of the target version and answers their actions`() {
        // Both engines get the same MigrationData, so the second run sees the folder as the first
        // run left it.
        val data = MigrationData(Folders(folder))
        // The newer target runs one step, which turns all three jobs into dummies, including the
        // backup job.
        assertEquals(listOf(MigrationAction("Convert unsupported job types to dummy jobs", 3)),
            FactoryImpl().migrationEngine(Feature(JULY_2026)).migrate(data))
        // The earlier target returns two actions, with counts 0 and 1, on the folder the first run
        // already changed.
        assertEquals(listOf(0, 1), FactoryImpl().migrationEngine(Feature(APRIL_2026)).migrate(data).map { it.count })
        assertEquals("Job:Dummy", ObjectMapper().readTree(data.folder.json())[0]["FIN"]["nbu"]["Type"].asText())
    }

    @Test
    fun `jobs without a usable host get the default host, other objects keep theirs`() {
        // Only the jobs get a host, and the folder's empty Host is left as it is.
        val json = Json.parseToJsonElement("""{"F": {"Type": "Folder", "Host": "", "a": {"Type": "Job:Command"}, "b": {"Type": "Job:Command", "Host": " "},
            "c": {"Type": "Job:Command", "Host": "h1"}, "d": {"Type": "Job:Command", "Host": null}}}""")
        // Empty, blank, null and missing Host values all become DEFAULT_HOST, while h1 is kept.
        assertEquals("""{"F":{"Type":"Folder","Host":"","a":{"Type":"Job:Command","Host":"DEFAULT_HOST"},"b":{"Type":"Job:Command","Host":"DEFAULT_HOST"},""" +
            """"c":{"Type":"Job:Command","Host":"h1"},"d":{"Type":"Job:Command","Host":"DEFAULT_HOST"}}}""", applyDefaultHostToJobs(json).toString())
    }

    @Test
    fun `workspace names keep letters, digits, underscore, hyphen and space, cut to 100 characters`() {
        // The dot and the slash become underscores, and the parts follow a fixed prefix, joined by
        // hyphens.
        assertEquals("SaaS Migration-ctm_prod-Pay_Roll", integrationFactoryWorkspaceName("ctm.prod", "Pay/Roll"))
        // A long folder name makes the whole name, prefix included, exactly 100 characters.
        assertEquals(100, integrationFactoryWorkspaceName("ctm", "F".repeat(200)).length)
    }
}
