package com.zaldetra.ctmconvert

import arrow.core.Either
import arrow.core.getOrElse
import io.swagger.client.ApiException

/**
 * A failed Automation API call: the client's exception (with the HTTP code) and its message.
 */
data class ApiFailure(val apiException: ApiException?, val message: String = apiException?.message ?: "")

/** True when the Automation API refused a create because the item is there already. */
fun isAapiAlreadyExistsMessage(message: String): Boolean = message.contains("already exists", ignoreCase = true)

fun <T> isAapiAlreadyExistsMessage(result: Either<ApiFailure, T>): Boolean =
    result.fold({ isAapiAlreadyExistsMessage(it.message) }, { false })

/** The list, or an empty one when the call failed. */
fun <T> Either<ApiFailure, List<T>>.orDefault(): List<T> = getOrElse { emptyList() }
