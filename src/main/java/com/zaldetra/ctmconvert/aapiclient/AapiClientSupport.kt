package com.zaldetra.ctmconvert.aapiclient

import arrow.core.Either
import arrow.core.getOrElse
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.json.DetailedWorkloadPolicies
import io.swagger.client.model.ShoutDestinationsListResponse

/** Polls the Automation API for the result of a deployment. */
class DeploymentPoller

/** A folder the Automation API could not export: its name, the error and its definition. */
data class FolderErrorInfo(val name: String, val message: String, val xml: String)

fun Either<ApiFailure, ShoutDestinationsListResponse>?.orDefault(): ShoutDestinationsListResponse =
    this?.getOrElse { null } ?: ShoutDestinationsListResponse()

fun Either<ApiFailure, DetailedWorkloadPolicies>.orDefault(): DetailedWorkloadPolicies = getOrElse { DetailedWorkloadPolicies() }
