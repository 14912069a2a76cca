/*
 * Runnable example of Application Integrator job templates and conversion parameters. It loads one
 * template from XML and from JSON and shows how malformed input is rejected. It validates template
 * lists, carries an edited value pattern over to a reloaded template, and round-trips the list
 * through serializeList and deserializeList. The sections it reads back drive an AiJobBuilder over
 * plain maps to fill a CtmJob. Finally, it sets Params values for two conversion names, switching
 * the SaaS setting on for the second.
 */
package com.zaldetra.ctmconvert.common.example

import com.zaldetra.ctmconvert.common.Params
import com.zaldetra.ctmconvert.common.appintegrator.AiJobBuilder
import com.zaldetra.ctmconvert.common.appintegrator.AiJobTemplateConfig
import com.zaldetra.ctmconvert.common.appintegrator.AiTemplateFormatException
import com.zaldetra.ctmconvert.scriptelement.CtmJob
import com.zaldetra.ctmconvert.services.ConversionEntitiesService
import com.zaldetra.ctmconvert.services.DraftFormatRule
import com.zaldetra.ctmconvert.services.settings.SettingsBooleanKeys
import com.zaldetra.ctmconvert.services.settings.SettingsTable
import java.util.Optional

/** Application Integrator templates and conversion settings, as a converter calls them. */
private const val XML_TEMPLATE = """<DEFTABLE><FOLDER FOLDER_NAME="TEMPLATES">
  <JOB JOBNAME="copy" APPL_TYPE="APPLICATION_INTEGRATOR" APPL_FORM="FileCopy" APPL_VER="1" CM_VER="1.0">
    <VARIABLE NAME="%%UCM-APP_NAME" VALUE="FileCopy"/><VARIABLE NAME="%%UCM-SOURCE" VALUE="/in"/><VARIABLE NAME="%%MINE" VALUE="x"/>
  </JOB></FOLDER></DEFTABLE>"""
/**
 * Holds one "TEMPLATES" folder with a "copy" job. The job mixes AI- prefixed fields, one of them
 * empty, with ConnectionProfile and Description.
 */
private const val JSON_TEMPLATE = """{"TEMPLATES": {"Type": "Folder", "copy": {"Type": "Job:ApplicationIntegrator:FileCopy",
  "ConnectionProfile": "CP_COPY", "AI-Source": "/in", "AI-Target": "", "Description": "not a plug-in field"}}}"""

fun main() {
    val xml = AiJobTemplateConfig.from("copy", "copy.xml", XML_TEMPLATE, DraftFormatRule.XML)
    println("XML template: plug-in ${xml.pluginName}, signature ${xml.jobSignature}, mappings ${xml.mappings.map { it.name + if (it.isReadOnly) " (read-only)" else "" }}")
    val json = AiJobTemplateConfig.from("copy", "copy.json", JSON_TEMPLATE, DraftFormatRule.JSON)
    println("JSON template: plug-in ${json.pluginName}, mappings ${json.mappings.map { "${it.name}=${it.defaultValue}" }}")
    // Both strings are parsed as XML: the JSON text and a truncated tag. Each one that throws
    // AiTemplateFormatException has its message printed, and any other exception ends main.
    for (template in listOf(JSON_TEMPLATE, "<DEFTABLE><JOB>")) {
        try {
            AiJobTemplateConfig.parseTemplateContent(template, DraftFormatRule.XML)
        } catch (e: AiTemplateFormatException) {
            println("Rejected: ${e.message}")
        }
    }

    // Built from the same content and the same "copy" argument as json, differing only in file
    // name, so validateAll sees two such configs side by side.
    val other = AiJobTemplateConfig.from("copy", "copy2.json", JSON_TEMPLATE, DraftFormatRule.JSON)
    println("Validation: ${AiJobTemplateConfig.validateAll(listOf(json, other))}")
    // Validation runs again once other's type is "archive", so the two outputs can be compared.
    other.type = "archive"
    println("Validation after renaming: ${AiJobTemplateConfig.validateAll(listOf(json, other))}")

    // The source-file pattern is edited, then carried over to a re-loaded template.
    json.mappings.first { it.name == "AI-Source" }.valuePattern = "source"
    // apply runs mergeEditsFrom on the freshly loaded config before it is assigned, so the
    // serialized list holds the merged copy.
    val reloaded = AiJobTemplateConfig.from("copy", "copy.json", JSON_TEMPLATE, DraftFormatRule.JSON).apply { mergeEditsFrom(json) }
    val stored = AiJobTemplateConfig.serializeList(listOf(reloaded, other))
    println("Serialized: ${stored.length} characters")
    // Later steps use these deserialized sections, not the in-memory configs.
    val sections = AiJobTemplateConfig.deserializeList(stored)
    println("Read back: ${sections.map { "${it.type}/${it.pluginName}/complete=${it.isComplete}" }}")

    // The converter's own source jobs (here maps) with its matcher and extractor.
    val builder = AiJobBuilder<Map<String, String>>(sections, { job, type -> job["kind"] == type }, { job, capture -> Optional.ofNullable(job[capture]) })
    // The matcher compares "kind" with a section type, and the extractor reads the key it is
    // given. This job therefore pairs kind "copy" with a "source" key, the value pattern set
    // above.
    val sourceJob = mapOf("kind" to "copy", "source" to "/data/in")
    // orElseThrow raises NoSuchElementException if no section matches.
    val section = builder.resolve(sourceJob).orElseThrow()
    val job = CtmJob()
    val result = builder.apply(job, sourceJob, section)
    println("Job: ${job.taskType} ${job.attributes} ${job.variables}")
    println("From pattern ${result.resolvedFromPattern}, defaults ${result.fellBackToDefault}, unresolved ${result.unresolved}")
    // Prints the Optional itself, which shows whether any section matched kind "print".
    println("Section for kind 'print': ${builder.resolve(mapOf("kind" to "print"))}")

    // Sets the project before Params.instance() is first read here.
    ConversionEntitiesService.setCurrentProject("example")
    val params = Params.instance()
    println("Datacenter with no conversion: ${params.datacenterName} (host name ${params.hostname})")
    params.conversionName = "conversion1"
    params.datacenterName = "ctm-prod"
    params.guiVersion = "9.0.21"
    params.dataImportMethod = "File"
    println("Conversion ${params.conversionName}: datacenter ${params.datacenterName}, GUI version ${params.guiVersion}, import ${params.dataImportMethod}, vendor ${params.vendorName}")
    // Switching the conversion name and then setting SaaS shows which values the new conversion
    // carries over and which it takes anew.
    params.conversionName = "conversion2"
    SettingsTable.instance().setBoolean(SettingsBooleanKeys.SAAS, true)
    println("New SaaS conversion: datacenter ${params.datacenterName}, GUI version ${params.guiVersion} (from the settings table)")
}
