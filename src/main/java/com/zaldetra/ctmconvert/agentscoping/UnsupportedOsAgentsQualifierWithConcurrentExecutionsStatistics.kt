/*
 * Routes the sheets of the unsupported OS agents qualifier through addColumns. The superclass does
 * the qualifying work from the agents, host groups, aliases and job list it receives. toSheetData
 * first takes the base result, then returns addColumns called with those sheets, the inherited
 * name, database and aliases, and the start date, number of days and logger stored in this class.
 */
package com.zaldetra.ctmconvert.agentscoping

import arrow.core.Either

import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.UnsupportedOsAgentsQualifier
import com.zaldetra.ctmconvert.qualifyUtils.SheetData

import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

import java.time.LocalDate

/**
 * The parameter order (ctmName, agents, emDatabase, ...) matches UnsupportedOsAgentsQualifier, so
 * every shared argument is passed through unchanged. Only the final three are kept as properties,
 * for use in toSheetData.
 */
class UnsupportedOsAgentsQualifierWithConcurrentExecutionsStatistics(ctmName: String,
                                                                     agents: Either<ApiFailure, List<AgentDetails>>,
                                                                     emDatabase: EmDatabase,
                                                                     hostGroups: Either<ApiFailure, List<HostGroupData>>,
                                                                     aliases: Either<DataBaseFailure, List<AgentInfo>>,
                                                                     jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>,
                                                                     private val startDate: LocalDate,
                                                                     private val numberOfDays: Long,
                                                                     private val logger: CommonLogger) :
        UnsupportedOsAgentsQualifier(ctmName, agents, emDatabase, hostGroups, aliases, jobsListWithNodeId) {

    override fun toSheetData(): List<SheetData> {
        val baseSheets = super.toSheetData()
        // The base sheets are built before this call, so addColumns always receives the
        // superclass's full output for this controller name.
        return addColumns(emDatabase, baseSheets, ctmName, aliases, startDate, numberOfDays, logger)
    }
}
