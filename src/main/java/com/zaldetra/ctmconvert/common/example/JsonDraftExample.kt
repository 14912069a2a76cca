/*
 * Example that builds scheduling entities in memory and writes them as a JSON workspace draft. It
 * reads that draft back to run the migration engine, then writes calendar files. The smart folder
 * mixes script, dummy, file watcher, unrecognised, mainframe and sub-folder jobs; a table and a
 * blank-named job are added as well. Results are printed, not checked.
 */
package com.zaldetra.ctmconvert.common.example

import com.zaldetra.ctmconvert.FactoryImpl
import com.zaldetra.ctmconvert.Feature
import com.zaldetra.ctmconvert.common.SchedEntity
import com.zaldetra.ctmconvert.common.SchedEntity.TYPE
import com.zaldetra.ctmconvert.common.calendars.CtmCalendar
import com.zaldetra.ctmconvert.common.calendars.DefCalFile
import com.zaldetra.ctmconvert.common.draftwriter.json.JSONWorkspace
import com.zaldetra.ctmconvert.common.draftwriter.json.writers.JacksonWriter
import com.zaldetra.ctmconvert.io.FileUtils
import com.zaldetra.ctmconvert.json.Folders
import com.zaldetra.ctmconvert.migration.steps.MigrationData
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDate
import java.util.Properties

/**
 * JSON workspace drafts, the folder migration steps run on them and JSON calendars:
 * writes them into the folder given (default output-example).
 */
fun main(args: Array<String>) {
    // createDirectories returns the path and does not fail if the folder already exists.
    val out = Files.createDirectories(Path.of(args.firstOrNull() ?: "output-example"))
    // Local helper: a JOB entity whose second name is the first in upper case, with each pair set
    // as an attribute.
    fun job(name: String, vararg attributes: Pair<String, String>) =
        SchedEntity(TYPE.JOB, name, name.uppercase()).apply { attributes.forEach { (key, value) -> setAttr(key, value) } }

    // Kept in a variable so its messages can be printed after the workspace is built.
    val unknown = job("tandem-step", "APPL_TYPE" to "TANDEM", "NODEID" to "tandem1")
    // Under OsJobAdapterFactory's rules, "extract" (TASKTYPE "Job") would be a Job:Script with
    // FileName and FilePath, "wait" a dummy, and "cleanup" a Job:Command.
    val folder = SchedEntity(TYPE.SMART_FOLDER, "fin-daily", "FIN-DAILY").setAttr("DATACENTER", "ctm-prod")
        .setAttr("ORDER_METHOD", "automatic").setAttr("DESCRIPTION", "Daily finance").setVariable("%%ENV", "prod")
        .addChild(job("extract", "TASKTYPE" to "Job", "MEMNAME" to "extract.sh", "MEMLIB" to "/opt/fin", "NODEID" to "agent1", "RUN_AS" to "fin")
            .setVariable("%%DAY", "%%ODATE"))
        .addChild(job("wait", "TASKTYPE" to "Dummy"))
        .addChild(job("watch-in", "APPL_TYPE" to "FileWatch", "APPL_FORM" to "Create").setVariable("Path", "/in/%%DAY.csv"))
        .addChild(unknown)
        .addChild(job("mainframe-step", "MEMNAME" to "FINJCL", "MEMLIB" to "FIN.JCL").setMainframe(true))
        .addChild(SchedEntity(TYPE.SUB_FOLDER, "load", "LOAD")
            .addChild(job("copy", "APPL_TYPE" to "FILE_TRANS").setVariable("ConnectionProfile", "SFTP_FIN"))
            .addChild(job("load-db", "APPL_TYPE" to "DATABASE", "APPL_FORM" to "SQL Script").setVariable("SQLScript", "/opt/fin/load.sql"))
            .addChild(job("notify", "APPL_TYPE" to "APPLICATION_INTEGRATOR", "APPL_FORM" to "Mailer")
                .setVariable("AI-To", "fin@example.com").setVariable("%%RETRIES", "2"))
            .addChild(job("cleanup", "TASKTYPE" to "Command", "CMDLINE" to "rm -f /tmp/fin/*")))
    val table = SchedEntity(TYPE.TABLE, "reports", "REPORTS").addChild(job("monthly", "TASKTYPE" to "Command", "CMDLINE" to "report.sh"))

    val workspace = JSONWorkspace()
    listOf(folder, table, job(" ", "TASKTYPE" to "Command")).forEach(workspace::addEntity)
    // JacksonWriter flushes but leaves the writer open, so use{} is what closes the file.
    Files.newBufferedWriter(out.resolve("workspace.json"), FileUtils.getDraftCharset()).use { JacksonWriter().toJson(workspace.data, it) }
    println("Workspace: ${workspace.data.folders.size} folders (the blank-named job added nothing) in ${out.resolve("workspace.json")}")
    println("Messages of ${unknown.jobName}: ${unknown.messages}")
    // Reads the file back with the same draft charset it was written in.
    val folders = Folders(Files.readString(out.resolve("workspace.json"), FileUtils.getDraftCharset()))
    FactoryImpl().migrationEngine(Feature(TargetHelixVersion.APRIL_2026)).migrate(MigrationData(folders))
        .forEach { println("Migration step \"${it.name}\": ${it.count}") }

    // The first stream is rule-based-calendars.json and the second is calendars.json. close()
    // comes only after every write.
    val calendars = DefCalFile.json(Files.newOutputStream(out.resolve("rule-based-calendars.json")), Files.newOutputStream(out.resolve("calendars.json")))
    val holidays = listOf("2026-01-01", "2026-12-25", "2026-12-24").map(LocalDate::parse)
    calendars.write(CtmCalendar("HOLIDAYS", "ctm-prod").apply { holidays.forEach { addDay(it) } }, false)
    // The same unsorted days are written again under a second name, with true instead of false as
    // the second argument.
    calendars.write(CtmCalendar("NOT_HOLIDAYS", "ctm-prod").apply { holidays.forEach { addDay(it) } }, true)
    // Each string splits on spaces into four parts, so "2026 1 12 B" gives YEAR 2026, MONTH 1, DAY
    // 12, PERIOD B. A string with fewer than four parts would throw.
    calendars.writePeriodic(listOf("2026 1 12 B", "2026 1 5 A", "2026 2 2 A").map {
        it.split(" ").let { (year, month, day, period) -> Properties().apply { putAll(mapOf("YEAR" to year, "MONTH" to month, "DAY" to day, "PERIOD" to period)) } }
    }, "ctm-prod", "FISCAL_PERIODS")
    // The quarter months are flagged "1", with DAYS "L1" and the relation "or".
    calendars.writeRBC(Properties().apply { putAll(mapOf("NAME" to "QUARTER_END", "DAYS" to "L1", "MAR" to "1", "JUN" to "1", "SEP" to "1", "DEC" to "1", "DAYS_AND_OR" to "or")) })
    calendars.close()
    println("Calendars: ${out.resolve("calendars.json")} and ${out.resolve("rule-based-calendars.json")}")
}
