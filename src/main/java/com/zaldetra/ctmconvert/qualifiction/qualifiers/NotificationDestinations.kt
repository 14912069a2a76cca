package com.zaldetra.ctmconvert.qualifiction.qualifiers

import arrow.core.Either
import com.zaldetra.ctmconvert.ApiFailure
import io.swagger.client.model.ShoutDestination
import io.swagger.client.model.ShoutDestinationsListResponse

private const val EXPORT_ISSUE = "The export command, end to end (J3)"

/** The destinations that SaaS cannot send to as they are. */
fun Either<ApiFailure, ShoutDestinationsListResponse>?.unsupportedServerDestinations(): List<ShoutDestination> = TODO(EXPORT_ISSUE)

/** Of the unsupported destinations, those that SaaS replaces with the agent's. */
fun List<ShoutDestination>.adjustedToAgent(): List<ShoutDestination> = TODO(EXPORT_ISSUE)

/** Of the unsupported destinations, those that SaaS replaces with an alert. */
fun List<ShoutDestination>.adjustedToAlert(): List<ShoutDestination> = TODO(EXPORT_ISSUE)

fun ShoutDestinationsListResponse.removeValuesFromDestinations(): Unit = TODO(EXPORT_ISSUE)
