package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.AAPIClientBuilder
import io.swagger.client.model.CtmDetails
import kotlin.time.Duration

/**
 * Logs in to the SaaS tenant with its API token: the client and the tenant's Control-M/Servers, or
 * null and an empty list when the login is refused.
 */
fun getAapiSaasClient(timeout: Duration, endpoint: String, token: String): Pair<AAPIClient?, List<CtmDetails>> {
    val client = AAPIClientBuilder(timeout, logger, compositePrinter).forServer(endpoint)
    client.apiClient.setApiKey(token)
    return client.getServers().fold(
        { compositePrinter.error("Failed to log in to the SaaS Automation API $endpoint: ${it.message}"); null to emptyList() },
        { client to it }
    )
}
