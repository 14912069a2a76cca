/*
 * Command-line entry point. The first argument selects a command, and the remaining arguments are
 * passed to that command's handler, which returns an exit status. Help and version flags are
 * handled before dispatch. Each path ends through exit, which restores the ANSI console, logs the
 * status and the calling stack, and then stops the process. Output goes to both the console and
 * the logger through compositePrinter.
 */
package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.CompositePrinter
import com.zaldetra.ctmconvert.ConsolePrinter
import com.zaldetra.ctmconvert.LoggerPrinter
import com.zaldetra.ctmconvert.bold
import com.zaldetra.ctmconvert.onemigrate.commands.Diff
import com.zaldetra.ctmconvert.onemigrate.commands.Export
import com.zaldetra.ctmconvert.onemigrate.commands.ExportServer
import com.zaldetra.ctmconvert.onemigrate.commands.Import
import com.zaldetra.ctmconvert.onemigrate.commands.Qualify
import com.zaldetra.ctmconvert.onemigrate.commands.Show
import com.zaldetra.ctmconvert.qualifyUtils.checkNewVersion
import com.zaldetra.ctmconvert.red
import kotlin.system.exitProcess
import org.fusesource.jansi.AnsiConsole

val logger = CommonLoggerImpl

val compositePrinter = CompositePrinter(arrayOf(ConsolePrinter, LoggerPrinter(logger)))

fun main(args: Array<String>) {
    // The property is set before systemInstall so that the installed console picks it up.
    System.setProperty("jansi.passthrough", "true")
    AnsiConsole.systemInstall()

    if (args.isEmpty()) {
        help()
        exit(1)
    }

    // Only the first argument is checked for help flags, so in "export -h" the "-h" is passed on
    // to Export instead.
    printHelp(args.take(1).toTypedArray(), ::help)

    val toolVersion = Qualify.configuration.version

    // Version flags are matched anywhere in the arguments, so "export --version" prints the
    // version and exits with status 0 before any command runs.
    printVersion(args, toolVersion)

    val toolCommand = ToolCommand.make(args[0])
    val fixedArgs = args.drop(1).toTypedArray()
    // An unknown command still reaches checkNewVersion, then prints help and ends with status 1.
    if (toolCommand == ToolCommand.UNDEFINED) {
        compositePrinter.print(red("Unknown command - ${args[0]}"))
    } else {
        compositePrinter.print("Starting the Control-M SaaS Migration tool in $toolCommand mode (version ${bold(toolVersion)})")
    }

    checkNewVersion(toolVersion, compositePrinter)

    val status = when (toolCommand) {
        ToolCommand.Qualify -> Qualify.qualifyFull(fixedArgs)
        ToolCommand.Export -> Export.export(fixedArgs, toolVersion)
        ToolCommand.ExportServer -> ExportServer.exportServer(fixedArgs)
        ToolCommand.Show -> Show.show(fixedArgs)
        ToolCommand.Import -> Import.import(fixedArgs)
        ToolCommand.Diff -> Diff.diff(fixedArgs)
        ToolCommand.WorkLoadArchive -> SaasMigrationMain().workLoadArchive(fixedArgs)
        ToolCommand.UNDEFINED -> {
            help()
            1
        }
    }

    exit(status)
}

/**
 * Because exit returns Nothing, the compiler knows that main does not continue after calls such as
 * help followed by exit(1).
 */
fun exit(status: Int): Nothing {
    AnsiConsole.systemUninstall()
    // The current thread's stack trace is logged to show which path ended the run.
    logger.info("Tool ended with status $status\n ${Thread.currentThread().stackTrace.joinToString("\n")}")
    exitProcess(status)
}

fun printVersion(args: Array<String>, version: String) {
    if (args.any { it == "-V" || it == "--version" }) {
        compositePrinter.print("The Control-M SaaS Migration tool version ${bold(version)}")
        exit(0)
    }
}

fun printHelp(args: Array<String>, helpPrinter: () -> Unit) {
    if (args.any { it == "-h" || it == "--h" || it == "-help" || it == "--help"}) {
        helpPrinter()
        exit(0)
    }
}

/**
 * Any Throwable is turned into status 1 with its class name and message printed, and "Tool ended"
 * is logged on both the success and failure paths.
 */
fun handleExceptions(function: () -> Int): Int {
    return try {
        function()
    } catch (e: Throwable) {
        logger.error("Failed with", e)
        compositePrinter.print(red("Failed with error: ${e::class.java.simpleName} ${e.message}"))
        1
    } finally {
        logger.info("Tool ended")
    }
}
