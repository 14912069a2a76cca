/*
 * Implements the Automation API client over the Swagger ApiClient. Each operation builds a REST
 * path and hands the method, query, body and expected result type to one generic helper. That
 * helper turns an ApiException into a logged Left of ApiFailure and a success into a Right, so
 * callers handle HTTP errors as values. Login has to come first, because it puts the session token
 * on the shared ApiClient that later requests run through; the base path comes from the builder.
 * Composite reads chain calls in Arrow's either block and stop at the first failure.
 */
package com.zaldetra.ctmconvert.aapiclient

import arrow.core.Either
import arrow.core.raise.either
import com.fasterxml.jackson.core.type.TypeReference
import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.ArchiveRules
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.LocalConnectionProfiles
import com.zaldetra.ctmconvert.databaseCommon.CtmAiPlugin
import io.swagger.client.ApiClient
import io.swagger.client.ApiException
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
import io.swagger.client.model.SiteStandardPoliciesFileResults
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
import kotlin.io.path.nameWithoutExtension

/** The Automation API client: one request per member through [call], every failure a Left. */
class AAPIClientImpl(override val apiClient: ApiClient, override val logger: CommonLogger) : AAPIClient {

    /**
     * The reified T, captured in an anonymous TypeReference subclass, passes the full generic
     * type, such as List<AgentDetails>, which a plain Class could not carry. Only ApiException is
     * caught; any other exception reaches the caller.
     */
    private inline fun <reified T> call(method: String, path: String, body: Any? = null, query: Map<String, String?> = emptyMap()): Either<ApiFailure, T> =
        try {
            Either.Right(apiClient.invokeAPI<T>(method, path, query, body, object : TypeReference<T>() {}.type))
        } catch (e: ApiException) {
            // Failures are logged at info level with their HTTP code; telling the user is left to
            // the callers.
            logger.info("Automation API $method $path failed (${e.code}): ${e.message}")
            Either.Left(ApiFailure(e))
        }

    /**
     * For example, server("ctm1", "agents") gives /config/server/ctm1/agents.
     */
    private fun server(server: String, path: String) = "/config/server/$server/$path"

    /**
     * The credentials go as the JSON body. On success the token is set on the shared ApiClient,
     * which is what lets a client built later around the same ApiClient act logged in.
     */
    override fun login(username: String, password: String) =
        call<LoginResult>("POST", "/session/login", mapOf("username" to username, "password" to password))
            .onRight { apiClient.setAccessToken(it.token) }

    override fun getServers() = call<List<CtmDetails>>("GET", "/config/servers")
    override fun getServerDefinition(server: String) = call<CtmServerDefinition>("GET", "/config/server/$server")
    override fun getAgents(server: String) = call<List<AgentDetails>>("GET", server(server, "agents"))
    override fun getRemoteHosts(server: String) = call<List<String>>("GET", server(server, "remotehosts"))
    override fun getRemoteHostProperties(ctmServerName: String, remoteHostName: String) =
        call<AddRemoteHostParams>("GET", server(ctmServerName, "remotehost/$remoteHostName"))

    /**
     * Reads one profile per agent, in listing order, each as raw JSON text. A failed agent
     * listing, or the first failed profile read, ends the block with that Left, so no partial list
     * comes back. With agents a1 and a2 and a2's read failing, the result is a2's failure.
     */
    override fun getLocalConnectionProfile(server: String, allAgents: Either<ApiFailure, List<AgentDetails>>) =
        either { allAgents.bind().map { LocalConnectionProfiles(it.nodeId, call<String>("GET", server(server, "agent/${it.nodeId}/lcp")).bind()) } }

    /**
     * type travels as a query parameter, and the calendars come back as raw text.
     */
    override fun getCalendars(server: String, type: String) = call<String>("GET", server(server, "calendars"), query = mapOf("type" to type))
    override fun getParameters(server: String) = call<List<KeyValue>>("GET", server(server, "params"))
    /**
     * A null server reads the EM-wide settings instead of one server's settings.
     */
    override fun getSystemSettings(server: String?) =
        call<SystemSetting>("GET", server?.let { server(it, "systemsettings") } ?: "/config/em/systemsettings")
    /**
     * The value is sent as the body {"value": value}; name goes into the path as given.
     */
    override fun setServerSystemSetting(name: String, value: String, server: String) =
        call<SuccessData>("PUT", server(server, "systemsetting/$name"), mapOf("value" to value))
    override fun setEmSystemSetting(settingFile: File) = call<SuccessData>("POST", "/config/em/systemsettings", settingFile)

    override fun getHostGroups(server: String) = call<List<HostGroupData>>("GET", server(server, "hostgroups"))
    /**
     * All groups go in one request as a list of {hostgroup, agents} objects. The SuccessData is
     * dropped, so only success or failure remains.
     */
    override fun deployHostGroups(server: String, hostGroupsToDeploy: List<Pair<String, List<String>>>) =
        call<SuccessData>("POST", server(server, "hostgroups"), hostGroupsToDeploy.map { mapOf("hostgroup" to it.first, "agents" to it.second) })
            .map { }
    override fun deployHostGroup(server: String, name: String, hostGroupJson: String) =
        call<SuccessData>("POST", server(server, "hostgroup/$name"), hostGroupJson)

    override fun getQuantitativeResources(server: String) = call<List<ResourceObj>>("GET", server(server, "resources"))
    /**
     * Sends one request per resource and keeps each result, so one failure does not stop the rest;
     * an empty list sends nothing.
     */
    override fun deployQuantitativeResources(server: String, resources: List<ResourceObj>) =
        resources.map { call<SuccessData>("POST", server(server, "resource"), it) }

    override fun getSharedVariables(server: String) = call<Variables>("GET", server(server, "variables/pool"))
    override fun setSharedVariables(serverName: String, variables: Map<String, String>) =
        call<SuccessData>("POST", server(serverName, "variables/pool"), variables)
    /**
     * One variable per request, sent as a single-entry map.
     */
    override fun setGlobalVariables(serverName: String, variable: Pair<String, String>) =
        call<SuccessData>("POST", server(serverName, "variables/global"), mapOf(variable))

    override fun getShoutDestinationList(server: String) = call<ShoutDestinationsListResponse>("GET", server(server, "shoutdestinations"))
    /**
     * A null destination posts an empty JSON object.
     */
    override fun setShoutDestination(server: String, shoutDestinationListName: String, shoutDestination: ShoutDestination?) =
        call<SuccessData>("POST", server(server, "shoutdestinations/$shoutDestinationListName"), shoutDestination ?: emptyMap<String, String>())
    /**
     * A PUT with no body.
     */
    override fun setActiveShoutDestination(server: String, activeListName: String) =
        call<SuccessData>("PUT", server(server, "shoutdestinations/active/$activeListName"))

    override fun getRunAsUsers(server: String) = call<List<RunAsUserData>>("GET", server(server, "runasusers"))
    override fun createRunAsUser(server: String, runAsUser: RunAsUserData) = call<SuccessData>("POST", server(server, "runasuser"), runAsUser)

    override fun getFoldersList(serverName: String) = call<List<String>>("GET", server(serverName, "folders"))
    /**
     * Query values are sent as strings, the flag becoming "true" or "false". The definitions come
     * back as raw text.
     */
    override fun getFoldersWithSpecifiedFilter(ctm: String, folder: String, useArrayFormat: Boolean, format: String) =
        call<String>("GET", "/deploy/definitions", query = mapOf("server" to ctm, "folder" to folder, "format" to format, "array" to "$useArrayFormat"))
    override fun deploy(definitionsFile: File) = call<List<DeploymentFileResults>>("POST", "/deploy", definitionsFile)
    override fun pollDeployResults(pollID: String) = call<DeploymentFileResults>("GET", "/deploy/status/$pollID")
    /**
     * The content file is sent when given; otherwise workspaceCreateData is sent. Null query
     * values are handed to the client in the map as they are.
     */
    override fun addWorkspace(
        workspaceName: String, workspaceContentFile: File?, description: String?, changeId: String?, emailRecipient: String?, workspaceCreateData: File?
    ) = call<WorkspaceCreateSuccessData>(
        "POST", "/workspaces/$workspaceName", workspaceContentFile ?: workspaceCreateData,
        mapOf("description" to description, "changeId" to changeId, "emailRecipient" to emailRecipient)
    )

    override fun getWorkloadPolicies() = call<List<WorkloadPolicy>>("GET", "/config/workloadpolicies")
    /**
     * Kept as raw text; DataExtractor wraps it in DetailedWorkloadPolicies.
     */
    override fun getDetailedWorkloadPolicies() = call<String>("GET", "/config/workloadpolicies/detailed")
    override fun setWorkLoadPolicies(workloadPolicies: File) = call<WorkloadPoliciesFileResults>("POST", "/config/workloadpolicies", workloadPolicies)
    override fun activateWorkloadPolicy(policy: String, ctm: String) =
        call<WorkloadPolicyStateList>("POST", "/config/workloadpolicy/$policy/activate", query = mapOf("server" to ctm))

    override fun getApplicationIntegratorJobTypes() = call<List<AiJobtype>>("GET", "/deploy/ai/jobtypes")
    override fun getCtmAiJobTypePlugin(pluginId: String) = call<String>("GET", "/deploy/ai/jobtype/$pluginId")
    /**
     * A failed listing gives a one-element list holding that failure. Otherwise there is one
     * result per job type, each plugin read on its own, so three types with the second failing
     * give Right, Left, Right.
     */
    override fun getAllCtmAiJobTypesPlugins() = getApplicationIntegratorJobTypes().fold({ listOf(Either.Left(it)) }) { types ->
        types.map { type -> getCtmAiJobTypePlugin(type.jobTypeId).map { CtmAiPlugin(type.jobTypeId, it) } }
    }
    /**
     * The file name without its extension becomes the job type id in the path, so plugin.ctmai
     * posts to /deploy/ai/jobtype/plugin.
     */
    override fun deployCtmAiJobTypePlugin(ctmAiFile: Path) =
        call<DeployJobtypeResponse>("POST", "/deploy/ai/jobtype/${ctmAiFile.nameWithoutExtension}", ctmAiFile.toFile())

    override fun getUsers() = call<List<UserHeader>>("GET", "/config/authorization/users")
    override fun getRoles() = call<List<RoleHeader>>("GET", "/config/authorization/roles")
    override fun getRoleBy(roleName: String) = call<RoleData>("GET", "/config/authorization/role/$roleName")
    /**
     * Stops at the first role that fails and returns only that failure; an empty name list gives a
     * Right of an empty list.
     */
    override fun getRolesByName(roleNames: List<String>) = either { roleNames.map { getRoleBy(it).bind() } }
    override fun addRole(role: File) = call<SuccessData>("POST", "/config/authorization/role", role)

    override fun getAllSiteStandards() = call<String>("GET", "/config/sitestandards")
    override fun getAllSiteStandardPolicies() = call<String>("GET", "/config/sitestandards/policies")
    override fun deploySiteStandardPolicies(definitionsFile: File) =
        call<SiteStandardPoliciesFileResults>("POST", "/config/sitestandards/policies", definitionsFile)
    override fun getCentralizedConnectionProfiles() = call<String>("GET", "/deploy/connectionprofiles/centralized")
    /**
     * ArchiveRules has defaults for every field, so it can be built without arguments and filled
     * in afterwards.
     */
    override fun getArchiveRules() = call<List<ArchiveRules>>("GET", "/archive/rules")

    override fun getReport(name: String, format: String) = call<ReportResult>("GET", "/reporting/report/$name", query = mapOf("format" to format))
    override fun runReport(reportRun: RunReport) = call<RunReportInfo>("POST", "/reporting/report", reportRun)
    override fun getReportStatus(reportId: String) = call<RunReportInfo>("GET", "/reporting/status/$reportId")
    override fun downloadReportById(reportId: String) = call<InputStreamResource>("GET", "/reporting/download/$reportId")

    override fun getHubsSitesExtendedData() = call<List<SitesExtendedData>>("GET", "/mft/sites")
    override fun getHubsSitesNames() = call<List<String>>("GET", "/mft/sites/names")
    /**
     * filter may be null; it is put in the query map either way.
     */
    override fun getMFTEExternalUsers(siteName: String, filter: String?) =
        call<List<MFTExternalUserProjectionData>>("GET", "/mft/site/$siteName/externalusers", query = mapOf("filter" to filter))
    override fun getMFTEUserGroups(siteName: String, filter: String?) =
        call<List<MFTUserGroupProjectionData>>("GET", "/mft/site/$siteName/usergroups", query = mapOf("filter" to filter))
    override fun getMFTEFolderForSite(siteName: String, filter: String?) =
        call<List<MFTFolderProjectionData>>("GET", "/mft/site/$siteName/folders", query = mapOf("filter" to filter))
    /**
     * Rules come back as raw text, not as a model.
     */
    override fun getMFTERulesForSite(siteName: String, filter: String?) =
        call<String>("GET", "/mft/site/$siteName/rules", query = mapOf("filter" to filter))
    override fun getMFTEHubsForSite(siteName: String) = call<List<HubData>>("GET", "/mft/site/$siteName/hubs")
}
