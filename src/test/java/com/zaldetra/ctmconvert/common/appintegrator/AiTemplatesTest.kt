/*
 * Covers Application Integrator templates: parsing XML and JSON into mappings, plugin name and job
 * signature, and the messages for unusable templates. It also covers validating section lists, the
 * serialization round trip, merging earlier edits, and AiJobBuilder filling a CtmJob from a source
 * job. The two template constants drive most cases.
 */
package com.zaldetra.ctmconvert.common.appintegrator

import com.zaldetra.ctmconvert.common.ExceptionHandler
import com.zaldetra.ctmconvert.scriptelement.CtmJob
import com.zaldetra.ctmconvert.services.DraftFormatRule.JSON
import com.zaldetra.ctmconvert.services.DraftFormatRule.XML
import java.nio.file.Files
import java.util.Optional
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The blank %%UCM-APP_NAME makes the plugin name fall back to APPL_FORM. APPL_VER is absent and so
 * appears in the signature as empty.
 */
private const val XML_TEMPLATE = """<DEFTABLE><FOLDER>
  <JOB JOBNAME="plain"><VARIABLE NAME="%%A" VALUE="1"/></JOB>
  <JOB APPL_TYPE="APPLICATION_INTEGRATOR" APPL_FORM="Copy" CM_VER="2">
    <VARIABLE NAME="%%UCM-APP_NAME" VALUE=" "/><VARIABLE NAME="%%UCM-SRC" VALUE="/in"/><VARIABLE NAME="%%ucm-low" VALUE="x"/>
    <ON><VARIABLE NAME="%%UCM-NESTED" VALUE="n"/></ON></JOB></FOLDER></DEFTABLE>"""
/**
 * Only AI-Port and ConnectionProfile become mappings, and the list, Host and the inner object are
 * left out. The plugin name comes from the outer job's Type.
 */
private const val JSON_TEMPLATE = """[1, {"F": {"Type": "Folder", "J": {"Type": "Job:ApplicationIntegrator:Copy", "AI-Port": 5,
  "AI-List": ["a"], "ConnectionProfile": "CP", "Host": "h", "Inner": {"Type": "Job:ApplicationIntegrator:Other"}}}}]"""

class AiTemplatesTest {
    /**
     * Builds a JSON section for the given source Type from the template, under the file name
     * t.json.
     */
    private fun json(type: String?) = AiJobTemplateConfig.from(type, "t.json", JSON_TEMPLATE, JSON)

    @Test
    fun `templates of both formats are parsed, detected after a byte order mark and whitespace`() {
        // The leading byte order mark, space and newline must not stop the format from being
        // detected.
        val xml = AiJobTemplateConfig.parseTemplateContent("\uFEFF \n$XML_TEMPLATE", XML)
        // The first job with %%UCM- variables wins; only its direct, upper-case %%UCM- variables count.
        assertEquals(listOf("%%UCM-APP_NAME", "%%UCM-SRC"), xml.mappings.map { it.name })
        assertEquals(listOf(true, false), xml.mappings.map { it.isReadOnly })
        assertEquals(mapOf("APPL_TYPE" to "APPLICATION_INTEGRATOR", "APPL_FORM" to "Copy", "APPL_VER" to "", "CM_VER" to "2"), xml.jobSignature)
        assertEquals("Copy", xml.pluginName) // a blank %%UCM-APP_NAME gives way to APPL_FORM
        // With no APPL_FORM the plugin name falls back to APPL_TYPE. The inner job is picked
        // because it carries the %%UCM- variable.
        assertEquals("T", AiJobTemplateConfig.parseTemplateContent("<JOB><JOB APPL_TYPE=\"T\"><VARIABLE NAME=\"%%UCM-X\" VALUE=\"\"/></JOB></JOB>", XML).pluginName)

        val json = AiJobTemplateConfig.parseTemplateContent("\uFEFF \n$JSON_TEMPLATE", JSON)
        assertEquals("Copy", json.pluginName)
        assertEquals(JSON, json.templateFormat)
        assertEquals(mapOf("AI-Port" to "5", "ConnectionProfile" to "CP"), json.mappings.associate { it.name to it.defaultValue })
        // JSON templates yield no job signature.
        assertEquals(emptyMap(), json.jobSignature)
    }

    @Test
    fun `unusable templates are rejected with a message`() {
        fun message(content: String?, format: com.zaldetra.ctmconvert.services.DraftFormatRule) =
            assertFailsWith<AiTemplateFormatException> { AiJobTemplateConfig.parseTemplateContent(content, format) }.message!!
        // A blank template is reported as empty before any format check.
        assertEquals("The template file is empty.", message(" ", XML))
        assertTrue(message("Type: x", JSON).startsWith("The template is neither an XML nor a JSON Control-M job."))
        assertTrue(message(JSON_TEMPLATE, XML).endsWith("but a JSON template was provided."))
        assertTrue(message("<JOB>", XML).startsWith("The template is not a valid XML file: "))
        assertTrue(message("{\"a\":", JSON).startsWith("The template is not a valid JSON file: "))
        // Well-formed XML without %%UCM- variables has no Application Integrator job.
        assertTrue(message("<JOB><JOB><VARIABLE NAME=\"%%A\" VALUE=\"\"/></JOB></JOB>", XML).startsWith("The template does not contain an Application Integrator job."))
        assertTrue(message("{\"Type\": \"Job:Command\"}", JSON).startsWith("The template does not contain an Application Integrator job."))
    }

    @Test
    fun `validation reports the first faulty section`() {
        // Null means every section is valid.
        assertNull(AiJobTemplateConfig.validateAll(listOf(json("A"), json("B"))))
        // Sections are numbered from 1, and a blank Type is the reported fault.
        assertEquals("Application Integrator job 2: fill in the source job Type.", AiJobTemplateConfig.validateAll(listOf(json("A"), json(" "))))
        val noTemplate = json("B").apply { templateContent = "" }
        // The missing template in section 2 is reported and the duplicate "A" in section 3 is not,
        // because only the first fault comes back.
        assertEquals("Application Integrator job 2: load an Application Integrator template that matches the conversion draft format.",
            AiJobTemplateConfig.validateAll(listOf(json("A"), noTemplate, json("A"))))
        // "A " in section 2 does not clash with "A", so the first duplicate found is section 3.
        assertEquals("Application Integrator job 3: the Type 'A' is already used by another section.",
            AiJobTemplateConfig.validateAll(listOf(json("A"), json("A "), json("A"))))
    }

    @Test
    fun `sections round-trip through their serialized form and unreadable values read as none`() {
        // Only the first mapping gets a pattern, and the second reads back with an empty one.
        val section = json("A").apply { mappings[0].valuePattern = "cp" }
        val read = AiJobTemplateConfig.deserializeList(AiJobTemplateConfig.serializeList(listOf(section)))
        assertEquals(1, read.size)
        assertEquals(listOf("A", "Copy", JSON, "t.json", JSON_TEMPLATE), read[0].run { listOf(type, pluginName, templateFormat, templateFileName, templateContent) })
        assertEquals(listOf("cp", ""), read[0].mappings.map { it.valuePattern })
        assertTrue(read[0].isComplete)
        // An empty list serializes to an empty string.
        assertEquals("", AiJobTemplateConfig.serializeList(emptyList()))

        // Unparsable text yields an empty list, and the failure is written to
        // ExceptionHandler.EXCEPTION_FILE.
        assertEquals(emptyList(), AiJobTemplateConfig.deserializeList("[{"))
        assertTrue(Files.readString(ExceptionHandler.EXCEPTION_FILE).contains("Unable to read the Application Integrator rule value"))
    }

    @Test
    fun `edits of a previous section are merged by name`() {
        val previous = AiJobTemplateConfig.parseTemplateContent(XML_TEMPLATE, XML).apply {
            // Every mapping gets the pattern "p-" plus its name. %%UCM-SRC gets a blank default
            // and the others get "edited".
            mappings.forEach { it.valuePattern = "p-" + it.name; it.defaultValue = if (it.name == "%%UCM-SRC") " " else "edited" }
        }
        // mergeEditsFrom pairs mappings by name.
        val current = AiJobTemplateConfig.parseTemplateContent(XML_TEMPLATE, XML).apply { mergeEditsFrom(previous) }
        // The read-only mapping keeps its values; a blank previous default keeps the template's.
        assertEquals(listOf("" to " ", "p-%%UCM-SRC" to "/in"), current.mappings.map { it.valuePattern to it.defaultValue })
    }

    @Test
    fun `a resolved section sets the job signature and each variable from its pattern, default or nothing`() {
        // The capture is looked up as a key of the source map, and a missing key yields empty.
        val extract = AiSourceValueExtractor<Map<String, String>> { job, capture -> Optional.ofNullable(job[capture]) }
        val incomplete = json("copy").apply { templateContent = null }
        val sections = listOf(incomplete, json("copy"), json("copy"))
        // Each pattern is its mapping's name. The source has ConnectionProfile blank and no
        // AI-Port, and AI-Port's default is empty.
        sections[1].mappings.forEach { it.valuePattern = it.name; it.defaultValue = if (it.name == "AI-Port") "" else "dflt" }
        // A section matches when the source "kind" equals its Type.
        val builder = AiJobBuilder(sections, { job, type -> job["kind"] == type }, extract)
        val source = mapOf("kind" to "copy", "ConnectionProfile" to " ")
        val section = builder.resolve(source).get()
        assertTrue(section === sections[1]) // incomplete sections are skipped, then the first match wins

        val job = CtmJob()
        val result = builder.apply(job, source, section)
        assertEquals("Job", job.taskType)
        // A JSON section sets a signature of APPLICATION_INTEGRATOR, its plugin name as APPL_FORM,
        // and empty versions.
        assertEquals(mapOf("APPL_TYPE" to "APPLICATION_INTEGRATOR", "APPL_FORM" to "Copy", "APPL_VER" to "", "CM_VER" to ""), job.attributes)
        assertEquals(mapOf("AI-Port" to "", "ConnectionProfile" to "dflt"), job.variables)
        // The blank ConnectionProfile value falls back to "dflt". AI-Port finds neither a value
        // nor a default, so it is set empty and listed as unresolved.
        assertEquals(listOf(emptyList(), listOf("ConnectionProfile"), listOf("AI-Port")), listOf(result.resolvedFromPattern, result.fellBackToDefault, result.unresolved))

        // XML sections copy the parsed signature; a read-only mapping ignores its pattern.
        val xml = AiJobTemplateConfig.from("copy", "t.xml", XML_TEMPLATE, XML).apply { mappings.forEach { it.valuePattern = "v" } }
        val xmlJob = CtmJob()
        // The source maps "v" to /data, so every pattern "v" resolves.
        val xmlResult = AiJobBuilder(listOf(xml), { _, _ -> true }, extract).apply(xmlJob, mapOf("v" to "/data"), xml)
        assertEquals("2", xmlJob.attributes["CM_VER"])
        assertEquals(mapOf("%%UCM-APP_NAME" to " ", "%%UCM-SRC" to "/data"), xmlJob.variables)
        assertEquals(listOf("%%UCM-SRC"), xmlResult.resolvedFromPattern)
        // %%UCM-APP_NAME keeps its template value " " and is still listed as unresolved.
        assertEquals(listOf("%%UCM-APP_NAME"), xmlResult.unresolved)
        // A null section list leaves the builder disabled.
        assertTrue(!AiJobBuilder(null, { _: Any, _ -> true }, { _, _ -> Optional.empty() }).isEnabled)
    }
}
