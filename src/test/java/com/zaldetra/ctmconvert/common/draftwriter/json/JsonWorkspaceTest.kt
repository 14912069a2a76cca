/*
 * Checks how scheduling entities become workspace JSON. JSONWorkspace.addEntity collects folders,
 * and JacksonWriter serializes the workspace data. SchedEntityAdapterFactory picks an adapter
 * whose type string names the job kind. Adapters are tried in a fixed order, so a mainframe flag
 * outranks the application type. Combinations that match no adapter fall back to a dummy job, and
 * that fallback adds a warning to the entity's messages.
 */
package com.zaldetra.ctmconvert.common.draftwriter.json

import com.fasterxml.jackson.databind.ObjectMapper
import com.zaldetra.ctmconvert.common.Params
import com.zaldetra.ctmconvert.common.SchedEntity
import com.zaldetra.ctmconvert.common.SchedEntity.TYPE
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.SchedEntityAdapterFactory
import com.zaldetra.ctmconvert.common.draftwriter.json.adapter.SimpleFolderAdapter
import com.zaldetra.ctmconvert.common.draftwriter.json.writers.JacksonWriter
import java.io.StringWriter
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class JsonWorkspaceTest {
    /**
     * The entity gets the name as given and an upper-cased copy. The warning text shows the
     * upper-cased form as the job and the given form as its converted name.
     */
    private fun entity(type: TYPE, vararg attributes: Pair<String, String>, name: String = "e") =
        SchedEntity(type, name, name.uppercase()).apply { attributes.forEach { (key, value) -> setAttr(key, value) } }
    private fun job(vararg attributes: Pair<String, String>) = entity(TYPE.JOB, *attributes)
    /**
     * Passes null as the second argument and reads only the type string of the chosen adapter.
     */
    private fun typeOf(job: SchedEntity) = SchedEntityAdapterFactory.createSchedEntityAdapter(job, null).type

    @Test
    fun `a folder with a sub-folder and jobs is written to the workspace, an invalid entity adds nothing`() {
        // One folder mixes a command job with a variable, a mainframe job and a sub-folder. This
        // exercises both output folders and nested jobs at once.
        val folder = entity(TYPE.SMART_FOLDER, "DATACENTER" to "ctm-prod", "ORDER_METHOD" to "MANUAL", name = "F")
            .addChild(entity(TYPE.JOB, "TASKTYPE" to "Command", "CMDLINE" to "ls", "NODEID" to "h1", name = "cmd").setVariable("%%A", "1"))
            .addChild(entity(TYPE.JOB, "MEMNAME" to "x.jcl", name = "zos").setMainframe(true))
            .addChild(entity(TYPE.SUB_FOLDER, name = "sub").addChild(entity(TYPE.JOB, "APPL_TYPE" to "APPLICATION_INTEGRATOR",
                "APPL_FORM" to "P", name = "ai").setVariable("AI-Host", "%%H").setVariable("ConnectionProfile", "CP").setVariable("%%H", "h")))
        val workspace = JSONWorkspace()
        // The job named with a single space is the invalid entity, and the test expects it to add
        // no folder.
        listOf(folder, entity(TYPE.JOB, name = " ")).forEach(workspace::addEntity)
        val written = StringWriter().also { JacksonWriter().toJson(workspace.data, it) }.toString()

        val folders = ObjectMapper().readTree(written)["Folders"]
        // The mainframe job goes into a second folder with the same name and order method. That
        // folder's server is MVS_DATACENTER rather than the folder's DATACENTER.
        assertEquals(2, folders.size()) // the regular folder, then its z/OS counterpart
        // Variables lose their %% prefix, and MANUAL becomes Manual. Variables named like job
        // fields (ConnectionProfile, AI-Host) become those fields, and AI-Host keeps %%H verbatim,
        // while %%H itself stays a variable.
        assertEquals("""{"Type":"Folder","Name":"F","OrderMethod":"Manual","ControlmServer":"ctm-prod",""" +
            """"cmd":{"Type":"Job:Command","Command":"ls","Host":"h1","Variables":[{"A":"1"}]},""" +
            """"sub":{"Type":"SubFolder","ai":{"Type":"Job:ApplicationIntegrator:P","ConnectionProfile":"CP","AI-Host":"%%H","Variables":[{"H":"h"}]}}}""",
            folders[0].toString())
        assertEquals("""{"Type":"Folder","Name":"F","OrderMethod":"Manual","ControlmServer":"MVS_DATACENTER","zos":{"Type":"Job:zOS:Member","MemberName":"x.jcl"}}""",
            folders[1].toString())
    }

    @Test
    fun `jobs are dispatched in the factory's order, with a dummy job and a warning for the rest`() {
        // The mainframe flag wins over the DATABASE application type, because the first match in
        // the factory's order decides.
        assertEquals("Job:zOS:Member", typeOf(job("APPL_TYPE" to "DATABASE").setMainframe(true)))
        assertEquals("Job:Database:SQLScript", typeOf(job("APPL_TYPE" to "DATABASE", "APPL_FORM" to "SQL Script")))
        assertEquals("Job:Informatica", typeOf(job("APPL_TYPE" to "ETL_INFA", "APPL_FORM" to "Informatica")))
        assertEquals("Job:InformaticaCS", typeOf(job("APPL_TYPE" to "ETL_INFA", "APPL_FORM" to "InformaticaCS")))
        // A REST job needs a matching form, and the same type with any other form falls back to a
        // dummy, as below.
        assertEquals("Job:WebServices:REST", typeOf(job("APPL_TYPE" to "RST062023", "APPL_FORM" to "RST062023")))
        assertEquals("Job:SAP:R3", typeOf(job("APPL_TYPE" to "SAP", "APPL_FORM" to "R3")))

        val unknown = job("APPL_TYPE" to "RST062023", "APPL_FORM" to "other")
        assertEquals("Job:Dummy", typeOf(unknown))
        // The warning code, the vendor name from Params and both entity names are all part of the
        // expected text.
        assertEquals(listOf("WRN0022 [General] ${Params.instance().vendorName} job E (converted as e) has the application type RST062023, " +
            "which has no conversion; it is converted to a dummy job."), unknown.messages)
    }

    @Test
    fun `a job without an application type is a dummy only as Dummy or without a task type`() {
        // An empty application type counts as absent, and with no task type either the job is a
        // dummy.
        assertEquals("Job:Dummy", typeOf(job("APPL_TYPE" to "")))
        assertEquals("Job:Dummy", typeOf(job("TASKTYPE" to "Dummy")))
        // When the application type is empty, the task type decides the kind.
        assertEquals("Job:Command", typeOf(job("APPL_TYPE" to "", "TASKTYPE" to "Command")))
        // An OS application type defers to the task type, and the task type Job maps to Script.
        assertEquals("Job:Script", typeOf(job("APPL_TYPE" to "OS", "TASKTYPE" to "Job")))
        // A job kept as a dummy with its original type stays a dummy, written with that variable.
        val kept = job("TASKTYPE" to "Dummy").setVariable("%%\$BMCWAIORIGTYPE", "Job:Tandem")
        assertEquals("Job:Dummy", typeOf(kept))
        // Unlike the fallback, keeping a dummy with its original type adds no warning.
        assertTrue(kept.messages.isEmpty())
    }

    @Test
    fun `a simple folder's server is its DATACENTER, else the distributed or the mainframe datacenter`() {
        val params = Params.instance()
        // An explicit DATACENTER wins even on a mainframe table.
        assertEquals("ctm-dev", SimpleFolderAdapter(entity(TYPE.TABLE, "DATACENTER" to "ctm-dev").setMainframe(true)).getCTMServer())
        // Without DATACENTER the server comes from the global Params singleton: the distributed
        // name, or the mainframe name when the flag is set.
        assertEquals(params.datacenterName, SimpleFolderAdapter(entity(TYPE.TABLE)).getCTMServer())
        assertEquals(params.mfDatacenterName, SimpleFolderAdapter(entity(TYPE.TABLE).setMainframe(true)).getCTMServer())
    }
}
