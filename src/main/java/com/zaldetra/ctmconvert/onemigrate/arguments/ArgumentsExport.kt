/*
 * Turns the export command's arguments into a populated ArgumentsExport by running picocli over
 * this class. parse rewrites "@file" arguments into the -@ option, or appends a default parameters
 * file when none is given. During execution, setDefaultProviderPath stores that file's path in a
 * system property, and PropertiesDefaultProvider reads default option values from it. After
 * execution, parse normalizes the API endpoint and three folder paths, then checks that the
 * time-zone folder exists. call always returns 0, so a non-zero code from execute never comes from
 * call.
 */
package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.fixApiEndpoint
import com.zaldetra.ctmconvert.onemigrate.adjustPathToParentFolder
import com.zaldetra.ctmconvert.onemigrate.exit
import com.zaldetra.ctmconvert.onemigrate.exitIfFileNotExist
import com.zaldetra.ctmconvert.onemigrate.helpExport
import com.zaldetra.ctmconvert.onemigrate.withExt
import com.zaldetra.ctmconvert.onequalify.ParameterExceptionHandler
import picocli.CommandLine
import picocli.CommandLine.Mixin
import picocli.CommandLine.Model
import picocli.CommandLine.Option
import picocli.CommandLine.ParameterException
import picocli.CommandLine.PropertiesDefaultProvider
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.Callable

@CommandLine.Command(
    name = "saasMigration",
    showAtFileInUsageHelp = true,
    defaultValueProvider = PropertiesDefaultProvider::class)
class ArgumentsExport : Callable<Int> {
    /**
     * Picocli injects the command spec. If it is still null, setDefaultProviderPath ignores an
     * unreadable file instead of throwing.
     */
    @CommandLine.Spec
    var spec: Model.CommandSpec? = null
        private set

    @Mixin
    val emDatabase = EmDatabaseArguments()

    @Mixin
    val aapi = ArgumentsAapi()

    @Option(names = ["-s", "--self-hosted-server-names"],
        description = ["Control-M/Server names to migrate as Self-Hosted"],
        defaultValue = ""
    )
    lateinit var selfHostedServers: String

    @Option(names = ["-o", "--output-dir"],
        description = ["Directory for the archive"],
        defaultValue = "../output"
    )
    /**
     * Unlike the input folders, parse does not pass this path through adjustPathToParentFolder.
     */
    lateinit var outputDir: String

    @Option(names = ["-t", "--time-zone-json-folder"],
        description = ["Alternative folder for timezone files"],
        defaultValue = ""
    )
    lateinit var timeZoneDir: String

    @Option(names = ["-q", "--skip-all-validations"],
        description = ["Do not perform any validation tests"])
    var skipValidations: Boolean = false

    @Option(names = ["-libmemsym", "--libmemsym-folder"],
        description = ["Folder with Control Files with LIBMEMSYM details"],
        defaultValue = "input")
    lateinit var libMemSymDir: String

    /**
     * After parse this is built from the adjusted folder string, not the raw option value.
     */
    fun libMemSymDir(): Path = Paths.get(libMemSymDir)

    @Option(names = ["-ctmexport", "--ctmexport-folder"],
        description = ["Folder with CTM Server Export files"],
        defaultValue = "input")
    lateinit var ctmExportDir: String

    fun ctmExportDir(): Path = Paths.get(ctmExportDir)

    @Option(names = [SKIP_DISK_SPACE_CHECK_NAME],
        description = ["Skip checking available disk space"])
    var skipDiskSpaceCheck: Boolean = false

    @Option(names = ["--verbose"], description = ["Verbose"])
    var verbose: Boolean = false

    /**
     * Picocli calls this setter during parsing. PropertiesDefaultProvider looks up
     * "picocli.defaults.<command name>.path", so the property name must match the command name
     * saasMigration.
     */
    @CommandLine.Option(names = ["-@"])
    fun setDefaultProviderPath(path: File) {
        if (path.canRead()) {
            System.setProperty("picocli.defaults.saasMigration.path", path.toString())
        } else {
            spec?.let {
                throw ParameterException(it.commandLine(), "ERROR: file not found: $path")
            }
        }
    }


    companion object {
        /**
         * Kept as a constant so that other code can refer to the same option name.
         */
        const val SKIP_DISK_SPACE_CHECK_NAME = "--skip-space-check"

        fun parse(args: Array<String>, printer: Printer, withExitProcess: Boolean = true): ArgumentsExport {
            val picoArgs = ArgumentsExport()
            // "@file" arguments go through the -@ option; without one the default parameters file is used
            val fixedArgs = args.map { if (it.startsWith("@")) "-$it" else it }
            // For example, ["@my.txt", "-v"] becomes ["-@my.txt", "-v"] and is kept as is, while
            // ["-u", "x"] gets "-@inputParameters/parameters.txt" appended.
            val validatedArgs = if (fixedArgs.any { it.startsWith("-@") }) fixedArgs else fixedArgs + "-@inputParameters/parameters.txt"
            val parameterExceptionHandler = ParameterExceptionHandler { msg ->
                printer.print("""
                |$msg
                |Usage:
                |${withExt("ctm-saas-migrate.")} export -u <Control-M/EM_Username> -p <Control-M/EM_Password>
                """.trimMargin())
            }
            // Overwritten options are allowed, so a repeated option takes its last value instead
            // of failing. Surrounding quotes are trimmed from values.
            val line = CommandLine(picoArgs)
                .setOverwrittenOptionsAllowed(true)
                .setTrimQuotes(true)
                .setParameterExceptionHandler(parameterExceptionHandler)
                .setCaseInsensitiveEnumValuesAllowed(true)
                .setCommandName("saasMigration")
            val returnCode = line.execute(*validatedArgs.toTypedArray())
            // When withExitProcess is false, the caller gets the instance back even after a parse
            // error, and the post-processing below still runs on whatever was set.
            if (withExitProcess && returnCode != 0) {
                helpExport()
                exit(2)
            }
            // These adjustments run after execute because the fields hold no values until picocli
            // fills them.
            picoArgs.aapi.apiEndpoint = fixApiEndpoint(picoArgs.aapi.apiEndpoint)
            picoArgs.timeZoneDir = picoArgs.timeZoneDir.adjustPathToParentFolder()
            picoArgs.libMemSymDir = picoArgs.libMemSymDir.adjustPathToParentFolder()
            picoArgs.ctmExportDir = picoArgs.ctmExportDir.adjustPathToParentFolder()
            // Only the time-zone folder is checked here, and help is shown before exiting.
            exitIfFileNotExist(picoArgs.timeZoneDir) { helpExport() }
            return picoArgs
        }
    }

    override fun call(): Int {
        return 0
    }
}
