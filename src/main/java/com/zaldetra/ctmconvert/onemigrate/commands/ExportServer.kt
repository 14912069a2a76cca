/*
 * Runs a Control-M/Server qualification for one named server and, on success, archives its
 * results. Parsed arguments supply database settings to Qualify and an API client, whose absence
 * ends the run with code 1. The client's base path and credentials feed an Arguments object for
 * Main.startQualification. Only a zero result packs the report and output folder into a tar.gz.
 */
package com.zaldetra.ctmconvert.onemigrate.commands

import com.zaldetra.ctmconvert.Action
import com.zaldetra.ctmconvert.Arguments
import com.zaldetra.ctmconvert.Main
import com.zaldetra.ctmconvert.ctmServerQualificationReportName
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseParameters
import com.zaldetra.ctmconvert.extensions.makeValidFileName
import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsExportServer
import com.zaldetra.ctmconvert.onemigrate.compositePrinter
import com.zaldetra.ctmconvert.onemigrate.helpExportServer
import com.zaldetra.ctmconvert.onemigrate.logger
import com.zaldetra.ctmconvert.onemigrate.packTarGz
import com.zaldetra.ctmconvert.onemigrate.printHelp
import com.zaldetra.ctmconvert.yellow
import java.nio.file.Paths

class ExportServer {
    companion object {
        fun exportServer(args: Array<String>): Int {

            printHelp(args) {
                helpExportServer()
            }

            val arguments = ArgumentsExportServer.parse(args, compositePrinter)

            // Runs before the Qualify.database() call further down.
            Qualify.configureDbArguments(arguments.emDatabase)

            val apiClient = Qualify.aapiClient(arguments.aapi).first ?: return 1

            val serverName = arguments.serverName

            // Relative folder, e.g. server "srv1" gives "output-srv1"; it is the qualification
            // output path and one archived entry.
            val outputServerFolder = "output-$serverName"

            compositePrinter.print("Starting Control-M/Server Qualification for ${yellow(serverName)}")

            logger.prefix = serverName

            // Database parameters stay EMPTY and the action is fixed to Q_CtmServerOnly; the
            // connection is passed to startQualification separately.
            val apiArguments = Arguments(
                apiEndpoint = apiClient.apiClient.basePath,
                serverName,
                apiUser = arguments.aapi.apiUser,
                apiPassword = arguments.aapi.apiPassword,
                output_path = outputServerFolder,
                emDatabase = EmDatabaseParameters.EMPTY,
                selectedAction = Action.Q_CtmServerOnly,
                libmemsymControlFileName = arguments.libmemsymControlFile,
                report_path = "reports",
                apiApplication = serverName
            )

            val result = Main(Qualify.configuration).startQualification(Qualify.database().connection(), serverName, apiArguments)

            if (result == 0) {
                // The report is found under "reports"; the archive name, e.g.
                // "package-srv1.tar.gz", goes through makeValidFileName.
                packTarGz(
                    listOf(Paths.get(apiArguments.report_path).resolve(serverName.ctmServerQualificationReportName()), Paths.get(outputServerFolder)),
                    Paths.get(arguments.outputDir).resolve("package-$serverName.tar.gz".makeValidFileName())
                )
            }

            compositePrinter.print("Control-M/Server Qualification for ${yellow(serverName)} has ended")

            // Non-zero results return without an archive.
            return result

        }
    }
}
