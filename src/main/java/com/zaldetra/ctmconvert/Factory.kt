/*
 * Gathers the tool's collaborators behind one interface. Shared services such as the logger,
 * printer, configuration and file system, along with builders and helpers, are properties. Parts
 * that need run-time input, such as arguments, extracted data or a database connection, are made
 * by functions. The classes below the interface hold only constructor parameters.
 */
package com.zaldetra.ctmconvert

import arrow.core.Either
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.deploy.phases.PhaseStepsFactory
import com.zaldetra.ctmconvert.migration.MigrationEngine
import com.zaldetra.ctmconvert.qualifiction.QualificationEngine
import com.zaldetra.ctmconvert.qualify.databaseExtractor.ExtractedData
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import com.zaldetra.ctmconvert.validation.HelixValidator
import io.swagger.client.model.AgentDetails
import java.nio.file.FileSystem
import org.jetbrains.exposed.sql.Database

/**
 * Builds the parts of the tool from one configuration, logger and printer.
 */
interface Factory {
    val logger: CommonLogger
    val configuration: Configuration
    val printer: Printer
    val targetSaasVersion: TargetHelixVersion
    val versionValidator: VersionValidator
    val argumentsParser: ArgumentsParser
    val argumentsValidation: ArgumentsValidation
    /**
     * Main builds both its login client and its session client from this builder.
     */
    val onPremAapiClientBuilder: AAPIClientBuilder
    val helixAapiClientBuilder: AAPIClientBuilder
    val dataExtractor: DataExtractor
    val fileSystem: FileSystem
    val outputManager: OutputManager
    val spinner: ConsoleSpinner
    val dataZipper: DataZipper
    val fileSystemPermissionsHandler: FileSystemPermissionHandler
    val phase1Factory: PhaseStepsFactory
    val phase2Factory: PhaseStepsFactory
    val deployCtmServerFactory: PhaseStepsFactory
    val deployCtmServerFactoryV22100: PhaseStepsFactory
    val deployOnlyFactory: PhaseStepsFactory

    /**
     * Feature filters the migration steps by the target SaaS version.
     */
    fun migrationEngine(feature: Feature): MigrationEngine
    fun flowPrinter(arguments: Arguments): FlowPrinter
    /**
     * Main passes data extracted from the same emDatabase and a Feature for the configured target
     * version, then calls run on the engine it gets back.
     */
    fun qualificationEngine(arguments: Arguments, data: ExtractedData, emDatabase: EmDatabase, feature: Feature): QualificationEngine
    fun emDatabase(dbConnection: Database): EmDatabase
    /**
     * agents is an Either, so it can carry the failure of an agent listing instead of a list.
     */
    fun helixValidator(
        agents: Either<ApiFailure, List<AgentDetails>>,
        helixClient: AAPIClient,
        emDatabase: EmDatabase,
        onPremCtmName: String,
        helixCtmServerName: String
    ): HelixValidator
}

class VersionValidator(version: String, printer: Printer, logger: CommonLogger)

class ArgumentsParser(version: String)

class ArgumentsValidation(factory: Factory)

class OutputManager(
    fileSystem: FileSystem,
    printer: Printer,
    deployer: com.zaldetra.ctmconvert.deploy.HelixDeployer,
    logger: CommonLogger,
    targetSaasVersion: TargetHelixVersion
)

class ConsoleSpinner(frames: List<String>)

class FileSystemPermissionHandler

class FlowPrinter

fun createFlowPrinter(arguments: Arguments, factory: Factory): FlowPrinter = FlowPrinter()
