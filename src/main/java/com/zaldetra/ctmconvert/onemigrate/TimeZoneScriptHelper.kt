/*
 * Asks on the console for the folder holding the time zone files and returns it when it is an
 * existing directory. On blank input it offers to generate the files by running the tz mapping
 * script into tmp/output_tz and returns that absolute path. Otherwise it exits.
 */
package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.bold
import com.zaldetra.ctmconvert.readYesNoFromConsole
import com.zaldetra.ctmconvert.red

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Scanner

import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.absolutePathString
import kotlin.io.path.deleteRecursively

class TimeZoneScriptHelper {
    companion object{
        fun getTimeZoneDir(): String {
            val scanner = Scanner(System.`in`)

            do {
                compositePrinter.print("\u001b[0;92m?\u001b[0m Folder for Timezone files (Press Enter to skip):")

                val tzDir: String = scanner.nextLine()

                when {
                    // Blank input followed by a "no" answer ends the program with exit(1), because
                    // the folder cannot be skipped.
                    tzDir.isBlank() -> {
                        if(readYesNoFromConsole(compositePrinter,"\u001b[0;92m?\u001b[0m Do you want start ${bold("Time Zone Migration Script")} (Y/N)?" )) {
                            return runTzMappingScripts().absolutePathString()
                        }
                        compositePrinter.print("--time-zone-json-folder is required parameter for EM older V22.\nPlease run tz_mapping scripts manually".red())
                        exit(1)
                    }

                    // Only a directory is accepted; a path to a regular file falls through to the
                    // loop condition.
                    Files.isDirectory(Paths.get(tzDir)) -> return tzDir
                }
            } while (printFileNotFound(tzDir))
            exit(1)
        }

        @OptIn(ExperimentalPathApi::class)
        private fun runTzMappingScripts(): Path {
            // The path is relative to the working directory. Old output is deleted first, so the
            // existence check after the run passes only if the script created the folder again.
            val tzDirPath = Paths.get("tmp").resolve("output_tz")
                .also{
                if( Files.exists(it) ) {
                    it.deleteRecursively()
                }
            }
            // Uses the default exitOnFail, so a failing script ends the program before the
            // existence check.
            runPythonScripts(scriptsTzMappingPath, listOf("-map_and_generate", "-output=${tzDirPath.absolutePathString()}"))
            if(Files.notExists(tzDirPath)) {
                compositePrinter.print("Failed to generate Timezone Mapping files".red())
                exit(1)
            }
            return tzDirPath
        }
    }
}
