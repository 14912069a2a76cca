/*
 * Declares a validator that takes agent details or the ApiFailure in their place, a DataExtractor,
 * an AAPIClient, an EmDatabase, and the onPremCtmName and helixCtmServerName names.
 */
package com.zaldetra.ctmconvert.validation

import arrow.core.Either
import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.DataExtractor
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import io.swagger.client.model.AgentDetails

class HelixValidator(
    agents: Either<ApiFailure, List<AgentDetails>>,
    dataExtractor: DataExtractor,
    helixClient: AAPIClient,
    emDatabase: EmDatabase,
    onPremCtmName: String,
    helixCtmServerName: String
)
