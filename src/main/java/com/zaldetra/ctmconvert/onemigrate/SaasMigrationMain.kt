/*
 * Runs the workload-archive subcommand. The first argument chooses export, import or report, and
 * the remaining arguments are parsed into that command's arguments object. The parsed values
 * become command-line flags for the matching archive script, which runPythonScripts runs. Any
 * other or missing command goes to help(), and the block then yields 0.
 */
package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.extensions.fullPathString
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsWorkloadArchiveExport
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsWorkloadArchiveImport
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsWorkloadArchiveReport

class SaasMigrationMain {

    fun workLoadArchive(args: Array<String>): Int = handleExceptions {
        // With no arguments the command is "", which matches no branch and falls through to
        // help().
        val command = if (args.isEmpty()) "" else args[0]
        // Drops the subcommand so the parsers see only their own options; with no arguments, or
        // just one, this is an empty array.
        val fixedArgs: Array<String> = args.drop(1).toTypedArray()

        when (command) {
            "export" -> {
                printHelp(fixedArgs) { helpWorkLoadArchiveExport() }
                val arguments = ArgumentsWorkloadArchiveExport.parse(fixedArgs, compositePrinter)
                // Database options that are empty become null and are removed by filterNotNull, so
                // the script gets only the settings that were given. For example, with only dbHost
                // "h" set it gets "--host=h", the full output-dir path and "--skip-validations".
                runPythonScripts(
                    scriptsArchiveExportPath,
                    listOf(
                        if (arguments.dbHost.isNotEmpty()) "--host=${arguments.dbHost}" else null,
                        if (arguments.dbPort.isNotEmpty()) "--port=${arguments.dbPort}" else null,
                        if (arguments.dbName.isNotEmpty()) "--database=${arguments.dbName}" else null,
                        if (arguments.dbUser.isNotEmpty()) "--user=${arguments.dbUser}" else null,
                        if (arguments.dbPassword.isNotEmpty()) "--password=${arguments.dbPassword}" else null,
                        "--output-dir=${fullPathString(arguments.outputDir)}",
                        "--skip-validations"
                    ).filterNotNull()
                )
                // Returns 0 from the handleExceptions lambda, not from workLoadArchive directly;
                // the exit code from runPythonScripts is not used here.
                return@handleExceptions 0
            }
            "import" -> {
                printHelp(fixedArgs) { helpWorkLoadArchiveImport() }
                val arguments = ArgumentsWorkloadArchiveImport.parse(fixedArgs, compositePrinter)
                // Unlike export, these four flags are always passed, even when a value is empty.
                runPythonScripts(
                    scriptsArchiveImportPath,
                    listOf(
                        "--tenant_aapi_url=${arguments.apiEndpoint}",
                        "--aapi_token=${arguments.apiToken}",
                        "--export_files_folder=${arguments.archivePath}",
                        "--python_exe=${arguments.python}"
                    )
                )
                return@handleExceptions 0
            }
            "report" -> {
                printHelp(fixedArgs) { helpWorkLoadArchiveReport() }
                val arguments = ArgumentsWorkloadArchiveReport.parse(fixedArgs, compositePrinter)
                runPythonScripts(
                    scriptsArchiveReportPath,
                    listOf(
                        "--tenant_aapi_url=${arguments.apiEndpoint}",
                        "--aapi_token=${arguments.apiToken}",
                        "--report_history_days=${arguments.reportDays}",
                        "--python_exe=${arguments.python}"
                    )
                )
                return@handleExceptions 0
            }
            else -> {
                help()
            }
        }
        // Reached only through the else branch.
        0
    }
}
