package com.zaldetra.ctmconvert

import kotlinx.serialization.Serializable

/**
 * Control-M/Server parameters that SaaS accepts, each with the values SaaS already uses by default.
 */
@Serializable
data class ParametersSupportedBySaaS(val parameters: List<Parameter> = listOf(
    Parameter("NEW_DAY_TIME", listOf("0700")),
    Parameter("HISTORY_RETENTION_DAYS", listOf("2")),
    Parameter("MAXJOBS", listOf("10000")),
    Parameter("KEEP_DAYS", listOf("1")),
)) {
    @Serializable
    data class Parameter(val name: String, val defaultSaasValues: List<String> = emptyList())
}
