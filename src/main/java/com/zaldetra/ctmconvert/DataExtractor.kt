package com.zaldetra.ctmconvert

import arrow.core.Either
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.json.DetailedWorkloadPolicies
import com.zaldetra.ctmconvert.json.IAgentLocalConnectionProfiles
import com.zaldetra.ctmconvert.qualifyUtils.Version
import io.swagger.client.model.HostGroupData
import io.swagger.client.model.KeyValue
import io.swagger.client.model.ResourceObj
import io.swagger.client.model.ShoutDestinationsListResponse
import io.swagger.client.model.Variables
import io.swagger.client.model.WorkloadPolicy

private const val EXPORT_ISSUE = "The export command, end to end (J3)"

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
    fun extractDataForEmExport(
        aapiClient: AAPIClient,
        idlClient: IdlClient,
        apiVersion: String,
        emDatabase: EmDatabase,
        serverName: String,
        printer: Printer
    ): ServerExportData = TODO(EXPORT_ISSUE)

    companion object {
        /** Why this Automation API and EM version cannot export the AI plug-ins, or null when they can. */
        fun unsupportedCtmAiExportMsg(apiVersion: Version, emVersion: Version): String? = TODO(EXPORT_ISSUE)
    }
}

class IdlClient(token: String, user: String, endPoint: String, serverName: String, logger: CommonLogger)

/** Reads a LIBMEMSYM control file: the variable files of one Control-M/Server. */
class LibMemSymConfFileReader(private val controlFile: java.nio.file.Path) {
    fun info(): String = TODO(EXPORT_ISSUE)

    fun getLibMemSymVariablesFromLocalFile(fileSystem: java.nio.file.FileSystem): List<Variables> = TODO(EXPORT_ISSUE)
}

fun libmemsymControlFile(ctmName: String): String = "libmemsym_$ctmName.txt"

fun makeGlobalVariablesSetData(variables: Map<String, String>, serverName: String): Any = TODO(EXPORT_ISSUE)
