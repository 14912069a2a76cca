package com.zaldetra.ctmconvert.json

private const val EXPORT_ISSUE = "The export command, end to end (J3)"

/** Local connection profiles of one agent. */
interface IAgentLocalConnectionProfiles

class AgentLocalConnectionProfilesData : IAgentLocalConnectionProfiles {
    val nodeId: String get() = TODO(EXPORT_ISSUE)
    fun prepareForSaasExport(serverName: String): Unit = TODO(EXPORT_ISSUE)
    fun jsonOrEmpty(): String = TODO(EXPORT_ISSUE)
}

/** The workload policies of the EM with their full definitions. */
class DetailedWorkloadPolicies {
    fun filterOutPoliciesForOtherServers(serverName: String): Unit = TODO(EXPORT_ISSUE)
}
