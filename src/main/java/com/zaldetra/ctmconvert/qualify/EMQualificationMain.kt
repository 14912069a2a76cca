/*
 * Runs the Control-M/EM qualification: it extracts the EM data, runs the EM-level tests and two
 * tests per Control-M/Server, then writes one combined report and one report per server. Any
 * exception during extraction, testing or writing is logged, printed and turned into the result 1.
 */
package com.zaldetra.ctmconvert.qualify

import com.zaldetra.ctmconvert.databaseCommon.Server
import com.zaldetra.ctmconvert.databaseCommon.getOrThrow
import com.zaldetra.ctmconvert.databaseCommon.orEmpty
import com.zaldetra.ctmconvert.onemigrate.commands.Qualify
import com.zaldetra.ctmconvert.onequalify.compositePrinter
import com.zaldetra.ctmconvert.qualify.databaseExtractor.DataExtractor
import com.zaldetra.ctmconvert.qualify.excelUtils.ctmServerQualificationSelfHostedReportName
import com.zaldetra.ctmconvert.qualify.excelUtils.summarySheet
import com.zaldetra.ctmconvert.qualify.excelUtils.writeWorkbook
import com.zaldetra.ctmconvert.qualify.factory.AppFactory
import com.zaldetra.ctmconvert.qualify.factory.emHomePath
import com.zaldetra.ctmconvert.qualify.qualifiers.CJKUseQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.CtmKeyQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.EmQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.EmVersionQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.ServerNameQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.ServerOsQualifier
import com.zaldetra.ctmconvert.qualify.qualifiers.TimeZoneManagedFlagQualifierV22
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.time.Duration

/**
 * File name of the combined report inside the report directory.
 */
const val EM_QUALIFICATION_REPORT = "EM_SaaS_Qualification.xlsx"

/** Qualifies the Control-M/EM and writes its reports into the report folder. */
class EMQualificationMain(private val factory: AppFactory, private val reportDirectory: Path) {
    /**
     * Writes the EM report (the EM tests, then the name and platform of each server) and, per
     * server, its self-hosted report with that server's rows; 0 once written, 1 when a report fails.
     */
    fun start(isAgentQualification: Boolean, emVersion: String, emSaasVersion: TargetHelixVersion, queryTimeOut: Duration): Int = try {
        val emDatabase = factory.emDatabase
        factory.logger.info("Control-M/EM qualification for SaaS $emSaasVersion by the tool version $emVersion")
        // The configuration is read from a data folder resolved against the working directory.
        val data = DataExtractor(emDatabase, factory.logger, Paths.get("data"), emHomePath(), emSaasVersion, emDatabase.dbType()).extractDataForEmQualify()
        // listOfNotNull drops the tests switched off here: the CJK test when the database type
        // contains ORACLE in any letter case, and the time zone test when the EM version is below
        // the minimum. Each remaining test runs qualify before any report is written.
        val emQualifiers = listOfNotNull<EmQualifier>(
            EmVersionQualifier(), CtmKeyQualifier(),
            CJKUseQualifier().takeUnless { "ORACLE" in data.dbType.uppercase() },
            TimeZoneManagedFlagQualifierV22().takeIf { Qualify.emVersion() >= Qualify.MINIMUM_EM_VERSION_TZ_MANAGED }
        ).onEach { it.qualify(data) }
        // Keyed by server name, with each server's pair of tests already run; a repeated server
        // name keeps only the last server's tests.
        val serverQualifiers = data.serversList.orEmpty().associate { server ->
            server.serverName to listOf(ServerNameQualifier(), ServerOsQualifier()).onEach { it.qualifyServer(data, server.serverName) }
        }
        fun write(name: String, qualifiers: List<EmQualifier>) =
            writeWorkbook(reportDirectory.resolve(name), listOf(summarySheet(qualifiers.flatMap { it.toSummaryExcelRows() })))
        // The combined report holds the EM tests and every server's tests, all in one summary
        // sheet sorted by rank.
        write(EM_QUALIFICATION_REPORT, emQualifiers + serverQualifiers.values.flatten())
        serverQualifiers.forEach { (server, qualifiers) -> write(ctmServerQualificationSelfHostedReportName(server), qualifiers) }
        0
    } catch (e: Exception) {
        // A failure after the combined report was written leaves the reports already written in
        // place.
        factory.logger.error("Unable to write the Control-M/EM qualification reports", e)
        compositePrinter.error("Unable to write the Control-M/EM qualification reports: ${e.message}")
        1
    }

    fun getAllServers(emSaasVersion: TargetHelixVersion, queryTimeOut: Duration): List<Server> = factory.emDatabase.getAllServers().getOrThrow()
}
