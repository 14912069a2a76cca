package com.zaldetra.ctmconvert.json

import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

private val mapper = ObjectMapper()

/** Local connection profiles of one agent. */
interface IAgentLocalConnectionProfiles

/** The local connection profiles of agent nodeId as the Automation API gives them: {profile name: definition}. */
class AgentLocalConnectionProfilesData(val nodeId: String, json: String) : IAgentLocalConnectionProfiles {
    private val profiles = runCatching { mapper.readTree(json) as ObjectNode }.getOrNull()

    /** Each profile is bound to its agent and Control-M/Server, as SaaS takes a local profile. */
    fun prepareForSaasExport(serverName: String) =
        profiles?.forEach { (it as? ObjectNode)?.put("TargetAgent", nodeId)?.put("TargetCTM", serverName) } ?: Unit

    /** The profiles, or an empty object when the answer was not one. */
    fun jsonOrEmpty(): String = profiles?.toString() ?: "{}"
}

/** The workload policies of the EM with their full definitions: {name: definition with its "servers"}. */
class DetailedWorkloadPolicies(json: String = "{}") {
    @get:JsonValue
    val policies = mapper.readTree(json) as ObjectNode

    fun filterOutPoliciesForOtherServers(serverName: String) {
        policies.remove(policies.fieldNames().asSequence().filter { name -> policies[name]["servers"]?.any { it.asText() == serverName } != true }.toList())
    }
}
