package com.zaldetra.ctmconvert

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

private val logger: CommonLoggerImpl = CommonLoggerImpl
private val compositePrinter = CompositePrinter(ConsolePrinter, LoggerPrinter(logger))

/**
 * For a given api endpoint fixes it to standard format.
 * The endpoint can be a short host name (myhost-aapi), a host name with a domain
 * (myhost-aapi.example), or a full url (https://myhost-aapi.example/).
 *
 * Result is formatted as a url with https, the /automation-api path and the -aapi suffix
 * on the first host label, i.e. https://myhost-aapi.example/automation-api
 *
 * @param apiEndpoint api in various formats look above for example
 * @return the fixed endpoint, or an empty string if the endpoint is blank or invalid
 */
fun fixSaasApiEndpoint(apiEndpoint: String): String = fixApiEndpoint(apiEndpoint).addAApiSuffix()

fun fixApiEndpoint(apiEndpoint: String): String {
    val normalized = apiEndpoint.trim().removeSuffix("/")
    if (normalized.isBlank()) return ""
    // Skipping the append when the path is already there keeps the path from appearing twice.
    val url = if (normalized.endsWith("/automation-api")) normalized else "$normalized/automation-api"
    val fixedUrl = url.addHttps()
    if (fixedUrl.toHttpUrlOrNull() == null) {
        compositePrinter.error("Invalid Automation API endpoint: $fixedUrl")
        return ""
    }
    return fixedUrl
}

private fun String.addHttps() = if (!startsWith("https://") && !startsWith("http://")) "https://$this" else this

private fun String.addAApiSuffix(): String {
    val aapiSuffix = "-aapi"

    // The first label of the host; an invalid or empty url stays as it is.
    val firstHostLabel = this.toHttpUrlOrNull()?.host?.substringBefore(".") ?: return this

    return if (firstHostLabel.endsWith(aapiSuffix)) {
        this
    } else {
        this.replaceFirst("://$firstHostLabel", "://$firstHostLabel$aapiSuffix", ignoreCase = true)
    }
}
