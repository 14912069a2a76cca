package com.zaldetra.ctmconvert.qualifiction.qualifiers

import arrow.core.Either
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.aapiclient.orDefault
import io.swagger.client.model.ShoutDestination
import io.swagger.client.model.ShoutDestinationsListResponse

private fun ShoutDestinationsListResponse.destinations() = shoutDestinationLists.orEmpty().flatMap { it.shoutDestinations.orEmpty() }

/**
 * The destinations that SaaS cannot send to as they are: those of the Control-M/Server host
 * (address "Server") other than an alert (destination "E").
 */
fun Either<ApiFailure, ShoutDestinationsListResponse>?.unsupportedServerDestinations(): List<ShoutDestination> =
    orDefault().destinations().filter { it.address == "Server" && it.destination != "E" }

/** Of the unsupported destinations, those that SaaS replaces with the agent's: the ones writing to a file (a value). */
fun List<ShoutDestination>.adjustedToAgent(): List<ShoutDestination> = filter { !it.value.isNullOrBlank() }

/** Of the unsupported destinations, those that SaaS replaces with an alert: the ones without a file. */
fun List<ShoutDestination>.adjustedToAlert(): List<ShoutDestination> = filter { it.value.isNullOrBlank() }

/** Clears the values that only the Control-M/Server host can use: every value but those of agent destinations. */
fun ShoutDestinationsListResponse.removeValuesFromDestinations() =
    destinations().filter { it.address != "Agent" }.forEach { it.value = "" }
