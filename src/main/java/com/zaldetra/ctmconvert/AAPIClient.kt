/*
 * Declares the Automation API operations the converter needs, so callers can depend on this
 * contract rather than on the generated swagger client directly. Most operations return an Either,
 * with ApiFailure on the left, so a failed call arrives as a value instead of a thrown exception.
 * Read calls return either typed swagger models or raw String payloads that the caller parses.
 * Write calls mostly return SuccessData, though a few bulk calls return a list of Eithers or Unit
 * instead.
 */
package com.zaldetra.ctmconvert

import arrow.core.Either

import com.zaldetra.ctmconvert.databaseCommon.CtmAiPlugin

import io.swagger.client.ApiClient
import io.swagger.client.model.AddRemoteHostParams
import io.swagger.client.model.AgentDetails
import io.swagger.client.model.AiJobtype
import io.swagger.client.model.CtmDetails
import io.swagger.client.model.CtmServerDefinition
import io.swagger.client.model.DeployJobtypeResponse
import io.swagger.client.model.DeploymentFileResults
import io.swagger.client.model.HostGroupData
import io.swagger.client.model.HubData
import io.swagger.client.model.InputStreamResource
import io.swagger.client.model.KeyValue
import io.swagger.client.model.LoginResult
import io.swagger.client.model.MFTExternalUserProjectionData
import io.swagger.client.model.MFTFolderProjectionData
import io.swagger.client.model.MFTUserGroupProjectionData
import io.swagger.client.model.ReportResult
import io.swagger.client.model.ResourceObj
import io.swagger.client.model.RoleData
import io.swagger.client.model.RoleHeader
import io.swagger.client.model.RunAsUserData
import io.swagger.client.model.RunReport
import io.swagger.client.model.RunReportInfo
import io.swagger.client.model.ShoutDestination
import io.swagger.client.model.ShoutDestinationsListResponse
import io.swagger.client.model.SitesExtendedData
import io.swagger.client.model.SuccessData
import io.swagger.client.model.SystemSetting
import io.swagger.client.model.UserHeader
import io.swagger.client.model.Variables
import io.swagger.client.model.WorkloadPoliciesFileResults
import io.swagger.client.model.WorkloadPolicy
import io.swagger.client.model.WorkloadPolicyStateList
import io.swagger.client.model.WorkspaceCreateSuccessData

import java.io.File
import java.nio.file.Path

/**
 * Interface for making calls to Automation API.
 */
interface AAPIClient {

    /**
     * Implementations expose the underlying swagger ApiClient, so callers can reach it alongside
     * the typed methods below.
     */
    val apiClient: ApiClient
    val logger: CommonLogger

    /**
     * Only ctm is required; calling with just a server name uses folder pattern "*", object rather
     * than array format, and "json". The result is the unparsed response text.
     */
    fun getFoldersWithSpecifiedFilter(
        ctm: String,
        folder: String = "*",
        useArrayFormat: Boolean = false,
        format: String = "json"
    ): Either<ApiFailure, String>

    /**
     * A single deploy can return several file results, while pollDeployResults returns one
     * DeploymentFileResults for a given poll id.
     */
    fun deploy(definitionsFile: File): Either<ApiFailure, List<DeploymentFileResults>>

    /**
     * Only workspaceName is required; every other argument defaults to null and can be omitted.
     */
    fun addWorkspace(
        workspaceName: String,
        workspaceContentFile: File? = null,
        description: String? = null,
        changeId: String? = null,
        emailRecipient: String? = null,
        workspaceCreateData: File? = null
    ): Either<ApiFailure, WorkspaceCreateSuccessData>

    fun deploySiteStandardPolicies(definitionsFile: File):
            Either<ApiFailure, io.swagger.client.model.SiteStandardPoliciesFileResults>

    fun login(username: String, password: String): Either<ApiFailure, LoginResult>

    fun getAgents(server: String): Either<ApiFailure, List<AgentDetails>>
    fun getRemoteHosts(server: String): Either<ApiFailure, List<String>>
    /**
     * Takes an already-fetched agents result rather than fetching it, so a caller usually calls
     * getAgents first and passes its Either through, including a Left.
     */
    fun getLocalConnectionProfile(server: String, allAgents: Either<ApiFailure, List<AgentDetails>>):
            Either<ApiFailure, List<LocalConnectionProfiles>>
    /**
     * Calendars come back as a raw String for the given type, not as a model.
     */
    fun getCalendars(server: String, type: String): Either<ApiFailure, String>

    fun getAllSiteStandards(): Either<ApiFailure, String>

    fun getAllSiteStandardPolicies(): Either<ApiFailure, String>

    fun getParameters(server: String): Either<ApiFailure, List<KeyValue>>

    fun getUsers(): Either<ApiFailure, List<UserHeader>>

    fun getRoles(): Either<ApiFailure, List<RoleHeader>>

    fun getHostGroups(server: String): Either<ApiFailure, List<HostGroupData>>

    fun getServerDefinition(server: String): Either<ApiFailure, CtmServerDefinition>

    /**
     * Each Pair holds a String and a list of Strings. Success is reported only as Unit, unlike
     * deployHostGroup, which returns SuccessData for one group whose JSON is supplied as text.
     */
    fun deployHostGroups(server: String, hostGroupsToDeploy: List<Pair<String, List<String>>>): Either<ApiFailure, Unit>

    fun deployHostGroup(server: String, name: String, hostGroupJson: String): Either<ApiFailure, SuccessData>

    fun getQuantitativeResources(server: String): Either<ApiFailure, List<ResourceObj>>

    /**
     * Returns a list of separate results rather than one Either, so callers must check each
     * element for a Left.
     */
    fun deployQuantitativeResources(server: String, resources: List<ResourceObj>): List<Either<ApiFailure, SuccessData>>

    fun getWorkloadPolicies(): Either<ApiFailure, List<WorkloadPolicy>>

    /**
     * Returns the policies as raw text, whereas getWorkloadPolicies returns typed WorkloadPolicy
     * objects.
     */
    fun getDetailedWorkloadPolicies(): Either<ApiFailure, String>

    fun activateWorkloadPolicy(policy: String, ctm: String): Either<ApiFailure, WorkloadPolicyStateList>
    fun getRunAsUsers(server: String): Either<ApiFailure, List<RunAsUserData>>
    fun getServers(): Either<ApiFailure, List<CtmDetails>>
    fun createRunAsUser(server: String, runAsUser: RunAsUserData): Either<ApiFailure, SuccessData>
    fun getCentralizedConnectionProfiles(): Either<ApiFailure, String>

    fun getApplicationIntegratorJobTypes(): Either<ApiFailure, List<AiJobtype>>

    fun getReport(name: String, format: String): Either<ApiFailure, ReportResult>

    /**
     * This is the only settings lookup whose server argument is nullable.
     */
    fun getSystemSettings(server: String?): Either<ApiFailure, SystemSetting>

    fun setServerSystemSetting(name: String, value: String, server: String): Either<ApiFailure, SuccessData>

    fun setEmSystemSetting(settingFile: File): Either<ApiFailure, SuccessData>

    fun setWorkLoadPolicies(workloadPolicies: File): Either<ApiFailure, WorkloadPoliciesFileResults>

    /**
     * runReport and getReportStatus both yield RunReportInfo, so the status of a started run can
     * be polled with the same type before downloadReportById fetches the content.
     */
    fun runReport(reportRun: RunReport): Either<ApiFailure, RunReportInfo>

    fun getReportStatus(reportId: String): Either<ApiFailure, RunReportInfo>

    fun downloadReportById(reportId: String): Either<ApiFailure, InputStreamResource>

    /**
     * Takes a whole map of shared variables at once, whereas setGlobalVariables takes a single
     * name and value Pair.
     */
    fun setSharedVariables(serverName: String, variables: Map<String, String>): Either<ApiFailure, SuccessData>

    fun setGlobalVariables(
        serverName: String,
        variable: Pair<String, String>
    ): Either<ApiFailure, SuccessData>

    fun getSharedVariables(server: String): Either<ApiFailure, Variables>
    fun addRole(role: File): Either<ApiFailure, SuccessData>
    fun getRoleBy(roleName: String): Either<ApiFailure, RoleData>

    /**
     * Plural counterpart of getRoleBy; a single Either wraps the whole list, so one Left stands
     * for the entire lookup.
     */
    fun getRolesByName(roleNames: List<String>): Either<ApiFailure, List<RoleData>>
    fun pollDeployResults(pollID: String): Either<ApiFailure, DeploymentFileResults>
    fun getShoutDestinationList(server: String): Either<ApiFailure, ShoutDestinationsListResponse>

    fun getRemoteHostProperties(ctmServerName: String, remoteHostName: String): Either<ApiFailure, AddRemoteHostParams>
    fun setActiveShoutDestination(server: String, activeListName: String): Either<ApiFailure, SuccessData>
    /**
     * The destination is nullable, so the call can be made without a ShoutDestination object.
     */
    fun setShoutDestination(server: String, shoutDestinationListName: String, shoutDestination: ShoutDestination?): Either<ApiFailure, SuccessData>
    fun getCtmAiJobTypePlugin(pluginId: String): Either<ApiFailure, String>
    /**
     * Returns one Either per entry rather than a single wrapped list, so failures and successes
     * can be mixed.
     */
    fun getAllCtmAiJobTypesPlugins(): List<Either<ApiFailure, CtmAiPlugin>>
    fun deployCtmAiJobTypePlugin(ctmAiFile: Path): Either<ApiFailure, DeployJobtypeResponse>
    fun getFoldersList(serverName: String): Either<ApiFailure, List<String>>

    fun getHubsSitesExtendedData(): Either<ApiFailure, List<SitesExtendedData>>
    fun getHubsSitesNames(): Either<ApiFailure, List<String>>

    /**
     * Each MFT lookup is scoped to one site name, and the filter defaults to null.
     */
    fun getMFTEExternalUsers(siteName: String, filter: String? = null): Either<ApiFailure, List<MFTExternalUserProjectionData>>
    fun getMFTEUserGroups(siteName: String, filter: String? = null): Either<ApiFailure, List<MFTUserGroupProjectionData>>
    fun getMFTEFolderForSite(siteName: String, filter: String? = null): Either<ApiFailure, List<MFTFolderProjectionData>>
    /**
     * Unlike its sibling MFT lookups, this returns rules as raw text rather than projection
     * models.
     */
    fun getMFTERulesForSite(siteName: String, filter: String? = null): Either<ApiFailure, String>
    fun getMFTEHubsForSite(siteName: String): Either<ApiFailure, List<HubData>>
    fun getArchiveRules(): Either<ApiFailure, List<ArchiveRules>>
}
