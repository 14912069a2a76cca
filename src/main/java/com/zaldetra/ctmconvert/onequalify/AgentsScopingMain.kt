/*
 * Runs agent qualification against one server chosen at the prompt. It first installs the ANSI
 * console and reads the configuration, then builds a printer that writes to both the console and
 * the logger. Next it parses credentials from the arguments and asks for the server name on
 * standard input. Finally it passes the combined arguments and a freshly opened database
 * connection to AgentsQualificationMain. The arguments are parsed before the prompt, so bad flags
 * are reported before the user is asked anything.
 */
package com.zaldetra.ctmconvert.onequalify

import com.zaldetra.ctmconvert.Action
import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.CompositePrinter
import com.zaldetra.ctmconvert.Configuration
import com.zaldetra.ctmconvert.ConsolePrinter
import com.zaldetra.ctmconvert.FactoryImpl
import com.zaldetra.ctmconvert.LoggerPrinter
import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.agentscoping.AgentsQualificationMain
import com.zaldetra.ctmconvert.readConfiguration

import org.fusesource.jansi.AnsiConsole

fun main(args: Array<String>) {

    // Set before systemInstall so the console installation sees the passthrough setting.
    System.setProperty("jansi.passthrough", "true")

    AnsiConsole.systemInstall()

    val logger = CommonLoggerImpl
    val configuration: Configuration = readConfiguration()
    val printers = arrayOf<Printer>(ConsolePrinter, LoggerPrinter(logger))
    val compositePrinter = CompositePrinter(printers)
    val scriptPath = if (isWindows()) {
        "scripts\\SaasAgentQualificationTool.bat"
    } else {
        "scripts/SaasAgentQualificationTool.sh"
    }
    // On a parameter error, prints the message plus a usage line naming the launcher script for
    // this operating system, through both console and logger.
    val usage = ParameterExceptionHandler { msg -> compositePrinter.print(
                """
                |$msg
                |Usage:
                |$scriptPath -u <Control-M/EM_Username> -p <Control-M/EM_Password> [-filterNameAgentQualification '<agent-name-pattern>']
            """.trimMargin()) }
    val dbArgs = parseArguments(args, parameterExceptionHandler = usage)
    val dbConnection = getDbConnection(dbArgs)
    logger.prefix = "agent-scoping"
    val ctmServerName = getServerName()
    // Fixes the action to server-only qualification and combines it with the typed server name and
    // the parsed database arguments.
    val qualificationArgs = parseArgumentsQualification(Action.Q_CtmServerOnly, ctmServerName, dbArgs)

    AgentsQualificationMain(FactoryImpl(logger, configuration, compositePrinter)).run(qualificationArgs, dbConnection.connect())

    AnsiConsole.systemUninstall()
}

fun getServerName(): String {
    print("Please enter the server name: ")
    var ctmServerName = readLine()
    // Prompts again until a non-blank line arrives, so an input of "  srv1 " returns "srv1".
    while (ctmServerName == null || ctmServerName.isBlank()) {
        println("Server name is required. Please enter the server name.")
        ctmServerName = readLine()
    }
    return ctmServerName.trim()
}
