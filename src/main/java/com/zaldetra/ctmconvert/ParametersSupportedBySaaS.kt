package com.zaldetra.ctmconvert

import kotlinx.serialization.Serializable

/**
 * Control-M/Server parameters that SaaS accepts, each with the values SaaS already uses by default.
 */
@Serializable
data class ParametersSupportedBySaaS(val parameters: List<Parameter> = emptyList()) {
    @Serializable
    data class Parameter(val name: String, val defaultSaasValues: List<String> = emptyList())
}
