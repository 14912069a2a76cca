/*
 * Parses the qualify command's arguments into an ArgumentsQualify instance through picocli, with
 * the EM database and AAPI options pulled in as mixins. parse follows the same steps as the import
 * command: bare @file arguments become -@, and a default parameters file is appended when none is
 * given. The -@ path reaches PropertiesDefaultProvider through a system property. After execute, a
 * nonzero result shows the qualify help and exits with code 2 when exiting is allowed; otherwise
 * the AAPI endpoint is normalized and the instance returned.
 */
package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.fixApiEndpoint
import com.zaldetra.ctmconvert.onemigrate.exit
import com.zaldetra.ctmconvert.onemigrate.helpQualify
import com.zaldetra.ctmconvert.onemigrate.withExt
import com.zaldetra.ctmconvert.onequalify.ParameterExceptionHandler
import java.io.File
import java.util.concurrent.Callable
import picocli.CommandLine

@CommandLine.Command(
    name = "saasMigration",
    defaultValueProvider = CommandLine.PropertiesDefaultProvider::class,
    showAtFileInUsageHelp = true
)
class ArgumentsQualify : Callable<Int> {

    @CommandLine.Spec
    var spec: CommandLine.Model.CommandSpec? = null
        private set

    /**
     * Mixins add the options declared in these classes to this command; parse later reads and
     * rewrites the endpoint through aapi.
     */
    @CommandLine.Mixin
    val emDatabase = EmDatabaseArguments()

    @CommandLine.Mixin
    val aapi = ArgumentsAapi()

    @CommandLine.Option(names = ["--quick"], description = ["Without folders-jsons extract"])
    var quick = false

    @CommandLine.Option(names = ["--quicker"], description = ["Without folders-jsons and LCP extract"])
    var quicker = false

    @CommandLine.Option(names = ["-@"])
    fun setDefaultProviderPath(path: File) {
        if (path.canRead()) {
            // we do not load it immediately
            // PropertiesDefaultProvider reads the defaults from this path
            System.setProperty("picocli.defaults.saasMigration.path", path.toString())
        } else {
            // report the missing file only when picocli has injected the spec
            spec?.run {
                throw CommandLine.ParameterException(commandLine(), "ERROR: file not found: $path")
            }
        }
    }

    override fun call(): Int {
        return 0
    }

    companion object {

        fun parse(args: Array<String>, printer: Printer, withExitProcess: Boolean = true): ArgumentsQualify {
            val picoArgs = ArgumentsQualify()
            val fixedArgs = args.map { if (it.startsWith("@")) "-$it" else it }
            val validatedArgs = if (fixedArgs.any { it.startsWith("-@") })
                fixedArgs
            else
                fixedArgs + "-@inputParameters/parameters.txt"

            val parameterExceptionHandler: ParameterExceptionHandler =
                ParameterExceptionHandler {
                    printer.print(
                        """
                |$it
                |Usage:
                |${withExt("ctm-saas-migrate.")} qualify -u <Control-M/EM_Username> -p <Control-M/EM_Password>
                """.trimMargin()
                    )
                }

            val commandLine: CommandLine = CommandLine(picoArgs)
                .setOverwrittenOptionsAllowed(true)
                .setTrimQuotes(true)
                .setParameterExceptionHandler(parameterExceptionHandler)
                .setCaseInsensitiveEnumValuesAllowed(true)
                .setCommandName("saasMigration")

            val returnCode = commandLine.execute(*validatedArgs.toTypedArray())

            // Unlike import, a failed parse with withExitProcess false shows no help and does not
            // stop: the partly filled instance is still returned.
            if (withExitProcess && returnCode != 0) {
                helpQualify()
                exit(2)
            }
                // This runs on every path that does not exit, including a failed parse when
                // withExitProcess is false.
                picoArgs.aapi.apiEndpoint = fixApiEndpoint(picoArgs.aapi.apiEndpoint)

            return picoArgs
        }

    }
}
