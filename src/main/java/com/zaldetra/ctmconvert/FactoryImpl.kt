/*
 * Wires the converter's collaborators from one Configuration, a logger and a console printer,
 * sharing one CompositePrinter that writes to both the console and the log. Eager properties are
 * built once, in declaration order, during construction; lazy ones are built on first access; the
 * engine, validator and database methods build a new object per call. Deployment uses step-list
 * factories, each pairing a text file under inputParameters with an ordered default list of entity
 * kinds. The HelixDeployer handed to OutputManager receives five such factories.
 */
package com.zaldetra.ctmconvert

import arrow.core.Either

import com.zaldetra.ctmconvert.aapiclient.DeploymentPoller
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseImpl
import com.zaldetra.ctmconvert.deploy.HelixDeployer
import com.zaldetra.ctmconvert.deploy.phases.PhaseStepsFactory
import com.zaldetra.ctmconvert.migration.MigrationEngine
import com.zaldetra.ctmconvert.migration.steps.MigrationStep
import com.zaldetra.ctmconvert.qualifiction.QualificationEngine
import com.zaldetra.ctmconvert.qualify.databaseExtractor.ExtractedData
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import com.zaldetra.ctmconvert.validation.HelixValidator

import io.swagger.client.model.AgentDetails

import java.nio.file.FileSystem
import java.nio.file.FileSystems
import java.nio.file.Path

import org.jetbrains.exposed.sql.Database

class FactoryImpl(override val logger: CommonLogger = CommonLoggerImpl,
                  override val configuration: Configuration = readConfiguration(),
                  consolePrinter: Printer = ConsolePrinter) : Factory {
    /**
     * Every component that takes a printer receives this composite, so each message reaches both
     * the console and the logger.
     */
    override val printer: CompositePrinter = CompositePrinter(consolePrinter, LoggerPrinter(logger))

    /**
     * Lazy, but first read while outputManager is built below, so in practice it is resolved
     * during construction.
     */
    override val targetSaasVersion: TargetHelixVersion by lazy { configuration.targetSaasVersion }

    override val versionValidator: VersionValidator by lazy { VersionValidator(configuration.version, printer, logger) }
    override val argumentsParser: ArgumentsParser by lazy { ArgumentsParser(configuration.version) }
    /**
     * Receives this factory before the properties declared after this line have been assigned.
     */
    override val argumentsValidation = ArgumentsValidation(this)
    /**
     * The on-prem and Helix builders are separate instances with the same configured read timeout.
     */
    override val onPremAapiClientBuilder: AAPIClientBuilder = AAPIClientBuilder(configuration.automationApiClientReadTimeOut, logger, printer)
    override val helixAapiClientBuilder: AAPIClientBuilder = AAPIClientBuilder(configuration.automationApiClientReadTimeOut, logger, printer)
    override val dataExtractor: DataExtractor = DataExtractor(logger)
    override val fileSystem: FileSystem = FileSystems.getDefault()
    /**
     * Must stay after fileSystem: createHelixDeployer reads the phase factory getters, which call
     * fileSystem.getPath, and a property declared later would still be unassigned at that point.
     */
    override val outputManager: OutputManager = OutputManager(fileSystem, printer, createHelixDeployer(), logger, targetSaasVersion)
    override val spinner: ConsoleSpinner = ConsoleSpinner(frames = listOf("\\", "|", "/", "-"))
    override val dataZipper: DataZipper = DataZipper(logger)
    override val fileSystemPermissionsHandler: FileSystemPermissionHandler = FileSystemPermissionHandler()

    /**
     * Builds a fresh engine per call from the step list chosen for the given feature.
     */
    override fun migrationEngine(feature: Feature): MigrationEngine = MigrationEngine(MigrationStep.migrationSteps(feature))

    override fun flowPrinter(arguments: Arguments): FlowPrinter = createFlowPrinter(arguments, this)

    /**
     * The server name is passed separately from the full arguments, and the thresholds and the
     * list of parameters SaaS supports come from configuration.
     */
    override fun qualificationEngine(arguments: Arguments, data: ExtractedData, emDatabase: EmDatabase, feature: Feature): QualificationEngine =
            QualificationEngine(
                    configuration.parametersSupportedBySaaS,
                    configuration.largeFoldersJobsCountThreshold,
                    emDatabase,
                    arguments.control_m_server_name,
                    arguments,
                    data, feature, printer, logger, fileSystem)

    /**
     * Each call wraps the given connection in a new EmDatabaseImpl that uses the configured
     * transaction timeout.
     */
    override fun emDatabase(dbConnection: Database) = EmDatabaseImpl(dbConnection, configuration.databaseTransactionTimeOut)

    override fun helixValidator(agents: Either<ApiFailure, List<AgentDetails>>,
                                helixClient: AAPIClient,
                                            emDatabase: EmDatabase,
                                            onPremCtmName: String,
                                            helixCtmServerName: String): HelixValidator {
        return HelixValidator(
            agents = agents,
            dataExtractor = dataExtractor,
            helixClient = helixClient,
            emDatabase = emDatabase,
            onPremCtmName = onPremCtmName,
            helixCtmServerName = helixCtmServerName)
    }

    /**
     * A getter, not a stored value: every read builds a new PhaseStepsFactory. The relative path
     * inputParameters/phase1.txt resolves against the process working directory and is paired with
     * phase1DefaultDeploySteps.
     */
    override val phase1Factory: PhaseStepsFactory
        get() {
            val phase1Path: Path = fileSystem.getPath("inputParameters").resolve("phase1.txt")
            return PhaseStepsFactory(phase1Path, phase1DefaultDeploySteps())
        }

    override val phase2Factory: PhaseStepsFactory
        get() {
            val phase2Path: Path = fileSystem.getPath("inputParameters").resolve("phase2.txt")
            return PhaseStepsFactory(phase2Path, phase2DefaultDeploySteps())
        }

    /**
     * Shares deployctms.txt with deployCtmServerFactoryV22100; only the default list differs, and
     * this one ends with FolderDefinitions.
     */
    override val deployCtmServerFactory: PhaseStepsFactory
        get() {
            val deployCtmsPath: Path = fileSystem.getPath("inputParameters").resolve("deployctms.txt")
            return PhaseStepsFactory(deployCtmsPath, deployCtmServerDeploySteps(false))
        }

    override val deployCtmServerFactoryV22100: PhaseStepsFactory
        get() {
            val deployCtmsPath: Path = fileSystem.getPath("inputParameters").resolve("deployctms.txt")
            return PhaseStepsFactory(deployCtmsPath, deployCtmServerDeploySteps(true))
        }

    /**
     * The default order is all of phase 1 then all of phase 2: eight plus nine gives seventeen
     * steps, from EmSettings to FolderDefinitions.
     */
    override val deployOnlyFactory: PhaseStepsFactory
        get() {
            val deployOrderPath: Path = fileSystem.getPath("inputParameters").resolve("deploy_order.txt")
            return PhaseStepsFactory(deployOrderPath, phase1DefaultDeploySteps() + phase2DefaultDeploySteps())
        }

    /**
     * Reads each phase factory getter once, so the deployer keeps the five instances created here.
     */
    private fun createHelixDeployer(): HelixDeployer {
        return HelixDeployer(printer, DeploymentPoller(),
                phase1Factory,
                phase2Factory,
                deployOnlyFactory,
                deployCtmServerFactory,
                deployCtmServerFactoryV22100)
    }

    companion object {
        fun phase1DefaultDeploySteps(): List<String> = listOf(
                "EmSettings",
                "AIJobTypes",
                "CentralizedConnectionProfiles",
                "SiteStandards",
                "SiteStandardPolicies",
                "RunAsUsers",
                "Roles",
                "WorkloadPolicies")

        fun phase2DefaultDeploySteps(): List<String> = listOf(
                "RegularCalendars",
                "PeriodicCalendars",
                "RuleBasedCalendars",
                "NotificationDestinations",
                "HostGroups",
                "QuantitativeResources",
                "SharedVariables",
                "ServerSettings",
                "FolderDefinitions")

        /**
         * With false the list has eight steps ending in FolderDefinitions; with true it stops at
         * ServerSettings after seven.
         */
        fun deployCtmServerDeploySteps(deployForV22100: Boolean): List<String> = listOf(
                "EmSettings",
                "HostGroups",
                "RunAsUsers",
                "NotificationDestinations",
                "QuantitativeResources",
                "SharedVariables",
                "ServerSettings") + (if (deployForV22100) emptyList() else listOf("FolderDefinitions"))
    }
}
