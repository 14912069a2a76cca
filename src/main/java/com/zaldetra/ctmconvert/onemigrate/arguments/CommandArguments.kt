package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.onemigrate.exit
import com.zaldetra.ctmconvert.onemigrate.withExt
import com.zaldetra.ctmconvert.onequalify.ParameterExceptionHandler
import java.io.File
import java.util.concurrent.Callable
import picocli.CommandLine
import picocli.CommandLine.Option

/**
 * The -@ defaults file and the picocli spec, shared by the commands parsed with parse below.
 */
abstract class CommandArguments : Callable<Int> {
    @CommandLine.Spec
    var spec: CommandLine.Model.CommandSpec? = null
        private set

    @Option(names = ["-@"])
    fun setDefaultProviderPath(path: File) {
        if (path.canRead()) {
            // PropertiesDefaultProvider reads the defaults from this path
            System.setProperty("picocli.defaults.saasMigration.path", path.toString())
        } else {
            spec?.run {
                throw CommandLine.ParameterException(commandLine(), "ERROR: file not found: $path")
            }
        }
    }

    override fun call(): Int = 0
}

/**
 * Parses like the other commands: "@file" becomes -@file, the default parameters file is added
 * when no -@ is given, and a bad parse prints the usage line and the help, then exits with 2.
 */
internal fun <T : CommandArguments> T.parse(args: Array<String>, printer: Printer, usage: String, help: () -> Unit): T {
    val fixedArgs = args.map { if (it.startsWith("@")) "-$it" else it }
    val validatedArgs = if (fixedArgs.any { it.startsWith("-@") }) fixedArgs else fixedArgs + "-@inputParameters/parameters.txt"
    val parameterExceptionHandler = ParameterExceptionHandler { msg ->
        printer.print("""
            |$msg
            |Usage:
            |${withExt("ctm-saas-migrate.")} $usage
            """.trimMargin())
    }
    val returnCode = CommandLine(this)
        .setOverwrittenOptionsAllowed(true)
        .setTrimQuotes(true)
        .setParameterExceptionHandler(parameterExceptionHandler)
        .setCommandName("saasMigration")
        .execute(*validatedArgs.toTypedArray())
    if (returnCode != 0) {
        help()
        exit(2)
    }
    return this
}
