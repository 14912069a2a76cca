package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.bgGray
import com.zaldetra.ctmconvert.blue
import com.zaldetra.ctmconvert.bold
import com.zaldetra.ctmconvert.red
import com.zaldetra.ctmconvert.yellow
import com.zaldetra.ctmconvert.extensions.fullPathString
import com.zaldetra.ctmconvert.qualify.qualifiers.or
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.math.max

/**
 * Column order shared by every parameter row: short flag, full flag, default, required marker,
 * description. The formatter indexes below rely on this order.
 */
private val usageHeader = listOf("Argument", "Full Argument", "Default Value", "Required", "Description")

// App parameter templates - used in multiple commands to avoid duplications
val pythonParam = listOf(listOf("", "--python", "bmcpython", "", "The name or pathname of the Python interpreter"))
val exportedPackageParam = listOf(listOf("-a", "--package", "output/ctm-package.tar.gz", "", "The Control-M Self-Hosted data export file pathname"))
val tenantApiParams = listOf(
    listOf("-e", "--tenant-api-endpoint", "", "Yes", "The SaaS Control-M Automation API endpoint"),
    listOf("-t", "--tenant-api-token", "", "Yes", "The SaaS Control-M Automation API token")
)
val onPremApiParams = listOf(listOf("-e", "--onprem-api-endpoint", "localhost:8443", "", "The self-hosted Control-M/EM Automation API endpoint"),
                              listOf("-u", "--onprem-api-user", "", "Yes", "The self-hosted Control-M/EM Automation API username"),
                              listOf("-p", "--onprem-api-pass", "", "Yes", "The self-hosted Control-M/EM Automation API password"))
private const val WA_DATABASE = "The Control-M Workload Archiving PostgreSQL or Oracle database"

/**
 * Cells reach these formatters already padded to column width, so the required check trims before
 * comparing with "Yes".
 */
private val helpFormatingMap = mapOf<Int, (String) -> String>(
    0 to { str -> blue(str) },
    1 to { str -> blue(str) },
    3 to { str -> if (str.trim() == "Yes") red(str) else str },
)

fun help() {
    // The command list has only two columns, so it passes its own formatter map that colors just
    // the command name.
    printHelpTable("Command Usage", listOf(
        listOf("qualify", "Scans Control-M Self-Hosted to determine if it qualifies for SaaS migration"),
        listOf("export", "Exports all self-hosted Control-M components to a compressed archive data file"),
        listOf("show", "Shows the contents of an exported Control-M Self-Hosted data file"),
        listOf("import", "Imports the Control-M Self-Hosted components into Control-M SaaS"),
        listOf("diff", "Shows which Control-M/Servers will migrate to SaaS and which will remain self-hosted, according to the contents of the exported Control-M Self-Hosted data file"),
        listOf("workload-archive export", "Exports the self-hosted Control-M Workload Archiving data to a compressed data file"),
        listOf("workload-archive import", "Imports the self-hosted Control-M Workload Archiving data into Control-M SaaS"),
        listOf("workload-archive report", "Shows the Control-M Workload Archiving data import progress")
    ), listOf("Command", "Description"), mapOf(0 to { str -> blue(str) }))
}

fun helpShow() {
    printHelpTable("Show Command Usage",
        exportedPackageParam,
        usageHeader
    )
}

fun helpDiff() {
    printHelpTable("Diff Command Usage",
        exportedPackageParam + tenantApiParams,
        usageHeader
    )
}

fun helpImport() {
    printHelpTable("Import Command Usage",
        exportedPackageParam + tenantApiParams + listOf(
            listOf("-v", "--env", "", "", "Imports Control-M/EM and all self-hosted Control-M/Servers into Control-M SaaS"),
            listOf("-s", "--control-m-server-name", "", "", "Imports the specific Control-M/Server that you define"),
            listOf("-c", "--ccps", "", "", "Imports only the centralized connection profiles"),
            listOf("-f", "--services-definitions", "", "", "Imports only the self-hosted service definitions"),
            listOf("-g", "--global-events-prefixes", "", "", "Imports only the self-hosted global events prefixes"),
            listOf("-fo", "--forecast", "", "", "Imports only the Control-M Forecast definitions"),
            listOf("", "--control-m-server-data", "false", "", "Imports only Control-M/Server data"),
            listOf("-ifw", "--integration-factory-migration-jobs-to-saas-workspace", "", "", "Loads only converted integration factory migration jobs into the SaaS tenant workspace"),
            listOf("", "--no-integration-factory-migration-jobs-to-saas-workspace", "false", "", "Skips loading integration factory migration jobs to SaaS workspace when using -v or -s (included by default)")
        ) + pythonParam,
        usageHeader
    )
    // Lines start with '|' so trimMargin can strip the source indentation.
    compositePrinter.print("""
        |Example of --control-m-server-name option:
        |${yellow("-s server-name-1")}
        |imports only Control-M/Server with name ${yellow("server-name-1")}
    """.trimMargin())
}

fun helpWorkLoadArchiveImport() {
    printHelpTable("Workload Archiving Import Command Usage",
        tenantApiParams + listOf(
            listOf("-a", "--archive-export-dir", "", "Yes", "The full path to a local or network directory where the exported compressed Workload Archiving data files are located")
        ) + pythonParam,
        usageHeader
    )
}

fun helpWorkLoadArchiveReport() {
    printHelpTable("Workload Archiving Report Command Usage",
        tenantApiParams + listOf(
            listOf("-d", "--report_history_days", "7", "", "The maximum age (in days) of the last import status update")
        ) + pythonParam,
        usageHeader
    )
}

fun helpWorkLoadArchiveExport() {
    printHelpTable("Workload Archiving Export Command Usage",
        listOf(
            listOf("-host", "--archive-db-host", "", "", "$WA_DATABASE hostname"),
            listOf(
                "-port",
                "--archive-db-port",
                "",
                "",
                "$WA_DATABASE port number"
            ),
            listOf("-u", "--archive-db-user", "", "", "$WA_DATABASE username"),
            listOf("-p", "--archive-db-pass", "", "", "$WA_DATABASE password"),
            listOf("-name", "--archive-db-name", "", "", "$WA_DATABASE name"),
            listOf("-o", "--output-dir", "output", "", "The full path to a local or network directory where the compressed Workload Archiving data files are exported")
        ),
        usageHeader
    )
}

fun helpExport() {
    printHelpTable("Export Command Usage",
                    onPremApiParams
                    + listOf(
                        listOf("-s", "--remain-self-hosted-server-names", "","","Determines which Control-M/Servers will remain Self-Hosted and needs to be excluded from the data export, in comma-separated format" ),
                        listOf("-o", "--output-dir", "output", "","The data export file output directory" ),
                        listOf("-t", "--time-zone-json-folder", "", "", "The directory where the Control-M/EM TimeZone.json and TimeZone.dat files are stored (if Automatic Time Zone Management is enabled)"),
                        listOf("-q", "--skip-all-validations", "false", "", "Skips the internal qualification scan")
                   ),
                   usageHeader)
    compositePrinter.print("""
        |Example of --remain-self-hosted-server-names option:
        |${yellow("-s main-frame-1,main-frame-2,self-hosted-srv" )}
        |excludes these three servers from the data export file as they will remain self-hosted after the migration to SaaS
    """.trimMargin())
}

fun helpExportServer() {
    printHelpTable("Export Control-M/Server Command Usage",
        onPremApiParams + listOf(

            listOf("-s", "--control-m-server-name", "", "Yes", "Exports the specific Control-M/Server that you define"),
            listOf("-libmemsym", "--libmemsym-control-file", "libmemsymControlFile.txt", "", "Control File With LIBMEMSYM details"),
            listOf("-o", "--output-dir", "output", "", "The data export file output directory")
        ),
        usageHeader
    )
}


fun helpQualify() {
    printHelpTable("Qualify Command Usage", onPremApiParams,
                    usageHeader)
}

fun helpQualifyAgents() {
    printHelpTable("Qualify Agents Command Usage",
                    onPremApiParams + listOf(
                       listOf("-s", "--control-m-server-name", "","Yes","Control-M/Server name to qualify" ),
                       listOf("-filter-agent", "--filter-name-agent", "*", "","Agent name filter for Agents Qualification (supports * and ? wildcards)" ),
                   ),
                    usageHeader)
}

/**
 * An empty path skips the check. Any path that is not readable, whether missing or denied, prints
 * the message and the command help and then exits with status 1.
 */
fun exitIfFileNotExist(stringPath: String, helpPrinter: () -> Unit) {
    if (stringPath.isEmpty()) {
        return
    }
    val path = Paths.get(stringPath)
    if (!Files.isReadable(path)) {
        compositePrinter.print(red("Path ${path.fullPathString()} not found."))
        helpPrinter()
        exit(1)
    }
}

/**
 * Prints a help table with a title and row content.
 *
 * @param title The title of the table.
 * @param rows The rows of the table.
 * @param header Optional header of the table.
 * @param columnFormating Optional map of column index to the function that formats that column.
 *
 */
fun printHelpTable(title: String, rows: List<List<String>>, header: List<String> = emptyList<String>(), columnFormating: Map<Int, (String) -> String> = helpFormatingMap) {
    // With no rows nothing is printed, not even the title or header.
    if (rows.isEmpty()) return
    // Widths are the maximum over all rows and the header, so a long header widens its column.
    // Rows of different lengths are allowed, and a missing index counts as width 0.
    val columnsWidth = mutableMapOf<Int, Int>()
    (rows + listOf(header)).forEach { row ->
        row.forEachIndexed { index, str ->
            columnsWidth[index] = max(str.length, columnsWidth.getOrDefault(index, 0))
        }
    }

    // Padding happens before formatting, so color escape sequences never count toward a cell's
    // width and colored columns still line up.
    val rowsContent = rows.joinToString("\n") {
        it.mapIndexed { index, str -> str.padEnd(columnsWidth.getOrDefault(index, 0)) }
        .mapIndexed { index, str -> (columnFormating[index]?.invoke(str)).or(str) }
        .joinToString(" | ","| "," |")
    }

    // A row is "| " + cells joined by " | " + " |", which is sum + 3 * columns + 1 characters
    // long. For widths 5 and 10 that gives 15 + 6 + 1 = 22.
    val splitter = "-".repeat(columnsWidth.values.sum() + 3 * columnsWidth.size + 1)

    // Header cells are centered rather than left-padded. The gray background also covers the inner
    // separators, while the outer edges stay plain.
    val headerContent = if (header.isNotEmpty()) {
        "$splitter\n" + header.mapIndexed {index, str -> bgGray(padCenter(str, columnsWidth.getOrDefault(index, 0)))}
            .joinToString(bgGray(" | "),"| "," |")
    } else ""

    // trimIndent removes only the leading and trailing blank lines, so when there is no header an
    // empty line appears between the title and the first splitter.
    compositePrinter.print("""
${bold(title)}
$headerContent
$splitter
$rowsContent
$splitter""".trimIndent())
}
