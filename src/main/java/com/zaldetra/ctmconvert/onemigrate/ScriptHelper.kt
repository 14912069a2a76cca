/*
 * Builds the platform-specific paths of the migration scripts and runs a script as a child
 * process. Paths are written with backslashes, and withExt turns each into a .bat or .sh name
 * once, when the file is loaded. runPythonScripts exits if the script file is missing, and it logs
 * the arguments with credentials masked. It then streams the merged output line by line, sending
 * progress lines to the progress bar and colouring lines that contain ERROR red. Finally it
 * reports the exit code and, by default, exits on failure.
 */
package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.extensions.fullPathString
import com.zaldetra.ctmconvert.red
import com.zaldetra.ctmconvert.yellow

import java.nio.file.Files
import java.nio.file.Paths

import kotlin.io.path.name

private const val SCRIPTS_EM_PATH = "..\\em-data-migration\\Control-M_EM\\"
private const val SCRIPTS_ARCHIVE_PATH = "..\\em-data-migration\\Control-M_Archive\\"
const val SCRIPTS_TZ_MAPPING_PATH = "..\\em-data-migration\\tz_mapping\\"

/**
 * True when the os.name property, in lower case, starts with "win".
 */
private fun isWindows() = System.getProperty("os.name").lowercase().startsWith("win")
/**
 * Expects a path ending in "."; for example "..\\a\\run." becomes "..\\a\\run.bat" on Windows and
 * "../a/run.sh" elsewhere.
 */
fun withExt(path: String): String = if (isWindows())  { path + "bat" } else {path.replace("\\", "/") + "sh"}

val scriptsEmExportPath = withExt("${SCRIPTS_EM_PATH}export\\run_saas_migration_export.")
val scriptsEmImportPath = withExt("${SCRIPTS_EM_PATH}import\\run_saas_migration_import.")

val scriptsTzMappingPath = withExt("${SCRIPTS_TZ_MAPPING_PATH}em_migrate_tz.")

val scriptsArchiveExportPath = withExt("${SCRIPTS_ARCHIVE_PATH}export\\run_archive_migration_export.")
val scriptsArchiveImportPath = withExt("${SCRIPTS_ARCHIVE_PATH}import\\run_archive_migration_import.")
val scriptsArchiveReportPath = withExt("${SCRIPTS_ARCHIVE_PATH}import\\run_archive_migration_report.")


fun runPythonScripts(
    scriptPath: String,
    arguments: Collection<String>,
    description: String = "",
    exitOnFail: Boolean = true
): Int {
    val fullPath = fullPathString(scriptPath)
    // The last path element, used for the short console messages; fullPath is used in the log and
    // in error text.
    val scriptName = Paths.get(scriptPath).name
    // The check uses the resolved full path, so a directory or a missing file both lead to exit(1)
    // before anything runs.
    if (!Files.isRegularFile(Paths.get(fullPath))) {
        compositePrinter.error("Script\n$fullPath\ndoes not exist!!!")
        exit(1)
    }
    // Masking applies only to the logged text; the process still gets the real arguments. For
    // example "--password=abc" is logged as "--password=****".
    val argumentsMasked = arguments.joinToString(separator = "\n"){
        when {
            it.startsWith("--aapi_credentials=") -> "--aapi_credentials=****/****"
            it.startsWith("--aapi_token=") -> "--aapi_token=****/****"
            it.startsWith("--password=") -> "--password=****"
            else -> it
        }
    }

    logger.info("Running Script $fullPath with arguments:\n$argumentsMasked")
    compositePrinter.print("Running Script " + scriptName.yellow() + " $description")
    try {
        // The order matters: inheritIO sets all streams to INHERIT, then redirectOutput(PIPE)
        // overrides stdout so it can be read here. redirectErrorStream(true) merges stderr into
        // that pipe, and stdin stays inherited.
        val process = ProcessBuilder(listOf(fullPath) + arguments)
            .redirectErrorStream(true)
            .inheritIO()
            .redirectOutput(ProcessBuilder.Redirect.PIPE)
            .start()

        // read stdout
        process.inputStream.bufferedReader().forEachLine {
            // The pipe is read to its end before waitFor, so the child does not block on a full
            // output buffer.
            if (isEmUtilProgressLine(it)) {
                compositePrinter.printProgressBar(it)
            }
            else {
                compositePrinter.printWithoutTimestamp(if (it.contains("ERROR")) it.red() else it)
            }
        }

        val exitCode = process.waitFor()
        if (exitCode == 0) {
            compositePrinter.print("Script " + scriptName.yellow() + " ended OK")
        } else {
            compositePrinter.error("Script $fullPath Failed with code $exitCode")
            // With exitOnFail false the caller gets the nonzero code back instead.
            if(exitOnFail) {
                exit(exitCode)
            }
        }
        return exitCode
    } catch (e: Exception) {
        // A null message is printed as an empty error; the exception is then rethrown to the
        // caller.
        compositePrinter.error(e.message ?: "")
        e.printStackTrace()
        throw e
    }
}

/**
 * Must match the whole line; "Exporting jobs ... 45%" and "Exporting jobs ... Done" match, but
 * "Exporting jobs ... failed" does not.
 */
private val EM_UTIL_EXPORTING_PROGRESS_LINE =
    Regex("""^Exporting\s+(\S+)\s+\.\.\.\s+(\d+%|Done)\s*$""")

fun isEmUtilProgressLine(line: String): Boolean =  EM_UTIL_EXPORTING_PROGRESS_LINE.matches(line)
