package com.zaldetra.ctmconvert

import arrow.core.Either
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.json.AgentLocalConnectionProfilesData
import com.zaldetra.ctmconvert.json.DetailedWorkloadPolicies
import com.zaldetra.ctmconvert.json.IAgentLocalConnectionProfiles
import com.zaldetra.ctmconvert.qualifyUtils.Version
import io.swagger.client.ApiClient
import io.swagger.client.ApiException
import io.swagger.client.model.HostGroupData
import io.swagger.client.model.KeyValue
import io.swagger.client.model.ResourceObj
import io.swagger.client.model.ShoutDestinationsListResponse
import io.swagger.client.model.Variables
import io.swagger.client.model.VariablesNameValue
import io.swagger.client.model.WorkloadPolicy
import java.nio.file.FileSystem
import java.nio.file.Files
import java.nio.file.Path

/** What export saves for one Control-M/Server, each read on its own. */
data class ServerExportData(
    val quantitativeResources: Either<ApiFailure, List<ResourceObj>>,
    val workloadPolicies: Either<ApiFailure, List<WorkloadPolicy>>,
    val detailedWorkloadPolicies: Either<ApiFailure, DetailedWorkloadPolicies>,
    val hostGroups: Either<ApiFailure, List<HostGroupData>>,
    val serverParams: Either<ApiFailure, MutableList<KeyValue>>,
    val sharedVariables: Either<ApiFailure, Variables>,
    val globalVariables: Either<ApiFailure, Variables>,
    val shoutDestinationList: Either<ApiFailure, ShoutDestinationsListResponse>,
    val localConnectionProfiles: Either<ApiFailure, List<IAgentLocalConnectionProfiles>>,
)

class DataExtractor(private val logger: CommonLogger) {
    /** Reads everything through the Automation API (the EM database is not needed); each failure is printed and kept as a Left. */
    fun extractDataForEmExport(
        aapiClient: AAPIClient,
        idlClient: IdlClient,
        apiVersion: String,
        emDatabase: EmDatabase,
        serverName: String,
        printer: Printer
    ): ServerExportData {
        logger.info("Extracting the data of $serverName through the Automation API $apiVersion")
        fun <T> Either<ApiFailure, T>.read(what: String) = onLeft { printer.error("Failed to read the $what of $serverName: ${it.message}") }
        return ServerExportData(
            quantitativeResources = aapiClient.getQuantitativeResources(serverName).read("resources"),
            workloadPolicies = aapiClient.getWorkloadPolicies().read("workload policies"),
            detailedWorkloadPolicies = aapiClient.getDetailedWorkloadPolicies().map(::DetailedWorkloadPolicies).read("workload policy definitions"),
            hostGroups = aapiClient.getHostGroups(serverName).read("host groups"),
            serverParams = aapiClient.getParameters(serverName).map { it.toMutableList() }.read("server parameters"),
            sharedVariables = aapiClient.getSharedVariables(serverName).read("pool variables"),
            globalVariables = idlClient.getGlobalVariables().read("global variables"),
            shoutDestinationList = aapiClient.getShoutDestinationList(serverName).read("notification destinations"),
            // Agents without a local connection profile are left out
            localConnectionProfiles = aapiClient.getLocalConnectionProfile(serverName, aapiClient.getAgents(serverName))
                .map { lcps -> lcps.filter { it.json.isNotBlank() && it.json.trim() != "{}" }.map { AgentLocalConnectionProfilesData(it.nodeId, it.json) } }
                .read("local connection profiles"),
        )
    }

    companion object {
        private val MINIMUM_API_VERSION_CTM_AI = Version("9.22.000")
        private val MINIMUM_EM_VERSION_CTM_AI = Version("9.0.21.100")

        /** Why this Automation API and EM version cannot export the AI plug-ins, or null when they can. */
        fun unsupportedCtmAiExportMsg(apiVersion: Version, emVersion: Version): String? = when {
            apiVersion < MINIMUM_API_VERSION_CTM_AI ->
                "Application Integrator plug-ins are not exported: the Automation API $apiVersion is older than $MINIMUM_API_VERSION_CTM_AI"
            emVersion < MINIMUM_EM_VERSION_CTM_AI ->
                "Application Integrator plug-ins are not exported: Control-M/EM $emVersion is older than $MINIMUM_EM_VERSION_CTM_AI"
            else -> null
        }
    }
}

/** Reads what the Automation API client does not offer for one Control-M/Server, with the session token of a login. */
class IdlClient(token: String, private val user: String, endPoint: String, private val serverName: String, private val logger: CommonLogger) {
    private val apiClient = ApiClient().apply { basePath = endPoint; setAccessToken(token) }

    fun getGlobalVariables(): Either<ApiFailure, Variables> = try {
        Either.Right(apiClient.invokeAPI<Variables>("GET", "/config/server/$serverName/variables/global", emptyMap(), null, Variables::class.java))
    } catch (e: ApiException) {
        logger.info("Global variables of $serverName for $user failed (${e.code}): ${e.message}")
        Either.Left(ApiFailure(e))
    }
}

/**
 * Reads a LIBMEMSYM control file: the variable files of one Control-M/Server, one path a line
 * (relative to the control file; '#' starts a comment), each file holding %%NAME=value lines.
 */
class LibMemSymConfFileReader(private val controlFile: Path) {
    private fun files(fileSystem: FileSystem) = Files.readAllLines(controlFile).map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        .map { fileSystem.getPath(controlFile.toAbsolutePath().parent.toString()).resolve(it) }

    fun info(): String = files(controlFile.fileSystem).joinToString("\n") { "$it${if (Files.isReadable(it)) "" else " (not found)"}" }

    /** One Variables a readable file, each variable {name: value} as the pool variables come; missing files are left out. */
    fun getLibMemSymVariablesFromLocalFile(fileSystem: FileSystem): List<Variables> = files(fileSystem).filter { Files.isReadable(it) }.map { file ->
        Variables().variables(Files.readAllLines(file).map { it.trim() }.filter { it.startsWith("%%") && "=" in it }.map { mapOf(it.substringBefore("=") to it.substringAfter("=")) })
    }
}

/** The LIBMEMSYM control file of a Control-M/Server, in the -libmemsym folder. */
fun libmemsymControlFile(ctmName: String): String = "libmemsymControlFile-$ctmName.txt"

fun makeGlobalVariablesSetData(variables: Map<String, String>, serverName: String): GlobalVariablesSetData = GlobalVariablesSetData(
    GlobalVariablesParameters(variables.map { (name, value) -> VariablesNameValue().apply { variableName = name; variableValue = value } }, serverName)
)
