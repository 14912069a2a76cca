/*
 * Turns the export-server command's arguments into a populated ArgumentsExportServer using the
 * same picocli flow as the export command. parse maps "@file" to -@ or adds the default parameters
 * file, and the -@ setter publishes that path for PropertiesDefaultProvider. After execution,
 * parse normalizes the API endpoint and adjusts the LIBMEMSYM control file path. Unlike the export
 * parser, it runs no existence check.
 */
package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.fixApiEndpoint
import com.zaldetra.ctmconvert.onemigrate.adjustPathToParentFolder
import com.zaldetra.ctmconvert.onemigrate.exit
import com.zaldetra.ctmconvert.onemigrate.helpExportServer
import com.zaldetra.ctmconvert.onemigrate.withExt
import com.zaldetra.ctmconvert.onequalify.ParameterExceptionHandler
import picocli.CommandLine
import picocli.CommandLine.Mixin
import picocli.CommandLine.Model
import picocli.CommandLine.Option
import picocli.CommandLine.ParameterException
import picocli.CommandLine.PropertiesDefaultProvider
import java.io.File
import java.util.concurrent.Callable

@CommandLine.Command(
    name = "saasMigration",
    showAtFileInUsageHelp = true,
    defaultValueProvider = PropertiesDefaultProvider::class)
class ArgumentsExportServer : Callable<Int> {
    /**
     * When spec is null, an unreadable -@ file is ignored rather than rejected.
     */
    @CommandLine.Spec
    var spec: Model.CommandSpec? = null
        private set

    @Mixin
    val emDatabase = EmDatabaseArguments()

    @Mixin
    val aapi = ArgumentsAapi()

    @Option(
        names = ["-o", "--output-dir"],
        description = ["Directory for the archive"],
        defaultValue = "../output"
    )
    lateinit var outputDir: String

    /**
     * Because this option is required, leaving out -s raises a picocli parameter error, which the
     * handler in parse reports with the usage line.
     */
    @Option(
        names = ["-s", "--control-m-server-name"],
        required = true,
        description = ["Control-M/Server name to export"],
    )
    lateinit var serverName: String

    @Option(
        names = ["-libmemsym", "--libmemsym-control-file"],
        required = false,
        description = ["Control File With LIBMEMSYM details"],
        defaultValue = "libmemsymControlFile.txt"
    )
    /**
     * A bare file name by default. After parse it goes through adjustPathToParentFolder.
     */
    lateinit var libmemsymControlFile: String

    /**
     * A readable file becomes the properties source for option defaults. An unreadable one throws
     * a ParameterException bound to this command line.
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
        fun parse(args: Array<String>, printer: Printer, withExitProcess: Boolean = true): ArgumentsExportServer {
            val picoArgs = ArgumentsExportServer()
            // "@file" arguments go through the -@ option; without one the default parameters file is used
            val fixedArgs = args.map { if (it.startsWith("@")) "-$it" else it }
            // For example, ["@p.txt"] becomes ["-@p.txt"], while ["-s", "srv"] gets
            // "-@inputParameters/parameters.txt" appended.
            val validatedArgs = if (fixedArgs.any { it.startsWith("-@") }) fixedArgs else fixedArgs + "-@inputParameters/parameters.txt"
            // The printed usage names the export-server command, so error output differs from the
            // export parser.
            val parameterExceptionHandler = ParameterExceptionHandler { msg ->
                printer.print("""
                |$msg
                |Usage:
                |${withExt("ctm-saas-migrate.")} export-server -u <Control-M/EM_Username> -p <Control-M/EM_Password>
                """.trimMargin())
            }
            // The same parser settings as the export command: repeated options overwrite, and
            // quotes are trimmed.
            val line = CommandLine(picoArgs)
                .setOverwrittenOptionsAllowed(true)
                .setTrimQuotes(true)
                .setParameterExceptionHandler(parameterExceptionHandler)
                .setCaseInsensitiveEnumValuesAllowed(true)
                .setCommandName("saasMigration")
            val returnCode = line.execute(*validatedArgs.toTypedArray())
            // A non-zero code shows the export-server help and exits with 2, but only when
            // withExitProcess is true.
            if (withExitProcess && returnCode != 0) {
                helpExportServer()
                exit(2)
            }
            picoArgs.aapi.apiEndpoint = fixApiEndpoint(picoArgs.aapi.apiEndpoint)
            // Only the control file path is adjusted. outputDir is left as given.
            picoArgs.libmemsymControlFile = picoArgs.libmemsymControlFile.adjustPathToParentFolder()
            return picoArgs
        }
    }

    override fun call(): Int {
        return 0
    }
}
