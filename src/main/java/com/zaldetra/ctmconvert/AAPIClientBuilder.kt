package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.aapiclient.AAPIClientImpl
import io.swagger.client.ApiClient
import kotlin.time.Duration

class AAPIClientBuilder(private val readTimeOut: Duration, private val logger: CommonLogger, private val printer: Printer) {
    /** A client of the Automation API at endpoint (not logged in yet). */
    fun forServer(endpoint: String): AAPIClient =
        forAAPIVersion(endpoint, "", ApiClient().apply { setReadTimeout(readTimeOut.inWholeMilliseconds) })

    /** A client at endpoint that reuses apiClient (and its session) for the API version the login reported. */
    fun forAAPIVersion(endpoint: String, apiVersion: String, apiClient: ApiClient): AAPIClient =
        AAPIClientImpl(apiClient.apply { basePath = endpoint }, logger)
}

/** The local connection profiles of one agent (nodeId): a JSON object of profiles by name. */
data class LocalConnectionProfiles(val nodeId: String, val json: String)

/** A Workload Archiving rule as the Automation API lists it. */
data class ArchiveRules(var name: String = "", var retentionDays: Int = 0)
