package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.AAPIClient
import io.swagger.client.model.CtmDetails
import kotlin.time.Duration

/**
 * Logs in to the SaaS tenant with its API token: the client and the tenant's Control-M/Servers, or
 * null and an empty list when the login is refused.
 */
fun getAapiSaasClient(timeout: Duration, endpoint: String, token: String): Pair<AAPIClient?, List<CtmDetails>> =
    TODO("Automation API client and its stand-in server")
