package com.zaldetra.ctmconvert

import io.swagger.client.ApiClient
import kotlin.time.Duration

private const val AAPI_ISSUE = "Automation API client and its stand-in server"

class AAPIClientBuilder(private val readTimeOut: Duration, private val logger: CommonLogger, private val printer: Printer) {
    fun forServer(endpoint: String): AAPIClient = TODO(AAPI_ISSUE)

    fun forAAPIVersion(endpoint: String, apiVersion: String, apiClient: ApiClient): AAPIClient = TODO(AAPI_ISSUE)
}

class LocalConnectionProfiles

class ArchiveRules
