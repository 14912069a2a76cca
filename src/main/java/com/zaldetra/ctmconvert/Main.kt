/*
 * Runs one Control-M/Server qualification in order: it logs in to the Automation API, saves the
 * server's folder definitions unless quick mode is on, reads the EM database, and hands all of it
 * to the qualification engine, which writes the report. A failed login, a failed server list or a
 * failed report returns 1 after printing why. Folder failures do not stop the run; they travel on
 * to the engine as FolderErrorInfo entries.
 */
package com.zaldetra.ctmconvert

import arrow.core.getOrElse
import com.zaldetra.ctmconvert.aapiclient.FolderErrorInfo
import com.zaldetra.ctmconvert.extensions.makeValidFileName
import com.zaldetra.ctmconvert.qualify.databaseExtractor.DataExtractor
import com.zaldetra.ctmconvert.qualify.factory.emHomePath
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.writeText
import org.jetbrains.exposed.sql.Database

/**
 * Qualifies one Control-M/Server and writes its report.
 */
class Main(private val configuration: Configuration) {
    /** 0 once the report is written; 1, with the reason printed, when the login, the EM database or the report fails. */
    fun startQualification(database: Database, serverName: String, arguments: Arguments): Int {
        // A new factory for each run, built on the shared file logger.
        val factory = FactoryImpl(CommonLoggerImpl, configuration)
        val printer = factory.printer
        val endpoint = fixApiEndpoint(arguments.apiEndpoint)
        val client = factory.onPremAapiClientBuilder.forServer(endpoint)
        // A successful login stores the session token on client's ApiClient, which is why the next
        // client is built around that same ApiClient.
        val login = client.login(arguments.apiUser, arguments.apiPassword).getOrElse {
            printer.error("Unable to log in to the Automation API $endpoint as ${arguments.apiUser}: ${it.message}")
            return 1
        }
        // login.version may be null; an empty string is passed then.
        val aapiClient = factory.onPremAapiClientBuilder.forAAPIVersion(endpoint, login.version.orEmpty(), client.apiClient)
        // quickMode 1 skips folder extraction, and the engine then gets an empty list of folder
        // errors.
        val folderErrors = if (configuration.quickMode == 1) emptyList() else extractFolders(aapiClient, serverName, Paths.get(arguments.output_path), printer)

        val emDatabase = factory.emDatabase(database)
        // This DataExtractor is the imported one from qualify.databaseExtractor, which reads the
        // EM database, not the Automation API one in this package.
        val data = DataExtractor(emDatabase, factory.logger, Paths.get("data"), emHomePath(), configuration.targetSaasVersion, emDatabase.dbType())
            .extractDataForEmQualify()
        data.serversList.onLeft {
            printer.error("Unable to read the EM database: ${it.exception.message}")
            return 1
        }
        // For example, report_path reports and server ctm1 give
        // reports/ctm1_SaaS_Qualification.xlsx.
        val reportPath = Paths.get(arguments.report_path).resolve(ctmServerQualificationReportName(serverName))
        // Any Exception from the engine, including one from writing the file, becomes exit code 1
        // and is logged with its stack trace.
        return try {
            factory.qualificationEngine(arguments, data, emDatabase, Feature(configuration.targetSaasVersion)).run(aapiClient, folderErrors, reportPath)
            printer.print("Report written to ${reportPath.toAbsolutePath().normalize()}")
            0
        } catch (e: Exception) {
            factory.logger.error("Unable to write $reportPath", e)
            printer.error("Unable to write the report $reportPath: ${e.message}")
            1
        }
    }

    /** Saves each folder of the server (up to foldersCountLimit, 0 for all) as outputPath/<folder>.json; answers the folders that failed. */
    private fun extractFolders(client: AAPIClient, serverName: String, outputPath: Path, printer: Printer): List<FolderErrorInfo> {
        // A failed listing is printed and treated as no folders, so nothing is saved and no folder
        // errors result.
        val folders = client.getFoldersList(serverName).getOrElse {
            printer.error("Unable to list the folders of $serverName: ${it.message}")
            emptyList()
        }
        // The output directory is created even when there are no folders.
        Files.createDirectories(outputPath)
        // A limit of 0 or less takes every folder; a limit of 5 with 12 folders saves only the
        // first 5 in listing order. Each success is written under a file-name-safe name and mapped
        // to null so it drops out, while each failure becomes a FolderErrorInfo that is also
        // printed.
        return folders.take(configuration.foldersCountLimit.takeIf { it > 0 } ?: folders.size).mapNotNull { folder ->
            client.getFoldersWithSpecifiedFilter(serverName, folder).fold(
                { FolderErrorInfo(folder, it.message, "") },
                { outputPath.resolve(makeValidFileName("$folder.json")).writeText(it); null }
            )
        }.onEach { printer.error("Folder ${it.name} failed to extract: ${it.message}") }
    }
}
