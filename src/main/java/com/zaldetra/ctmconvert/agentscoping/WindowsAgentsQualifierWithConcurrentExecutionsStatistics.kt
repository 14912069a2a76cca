/*
 * Wraps the Windows agents qualifier so that the sheets it builds are passed through addColumns
 * before being returned. The superclass turns the agents, host groups, aliases and job list into
 * sheets. This class stores the start date, the day count and the logger that the extra call
 * needs, and leaves the qualification itself entirely to the base class.
 */
package com.zaldetra.ctmconvert.agentscoping

import arrow.core.Either

import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.WindowsAgentsQualifier
import com.zaldetra.ctmconvert.qualifyUtils.SheetData

import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

import java.time.LocalDate

/**
 * Arguments other than the last three are forwarded to WindowsAgentsQualifier in the order this
 * constructor receives them. startDate, numberOfDays and logger are private vals because
 * toSheetData reads them after construction.
 */
class WindowsAgentsQualifierWithConcurrentExecutionsStatistics(ctmName: String,
                                                               emDatabase: EmDatabase,
                                                               agents: Either<ApiFailure, List<AgentDetails>>,
                                                               hostGroups: Either<ApiFailure, List<HostGroupData>>,
                                                               aliases: Either<DataBaseFailure, List<AgentInfo>>,
                                                               jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>,
                                                               private val startDate: LocalDate,
                                                               private val numberOfDays: Long,
                                                               private val logger: CommonLogger) :
        WindowsAgentsQualifier(ctmName, emDatabase, agents, hostGroups, aliases, jobsListWithNodeId) {

    override fun toSheetData(): List<SheetData> {
        val baseSheets = super.toSheetData()
        // The superclass's sheets are computed first and form the input here. The inherited
        // ctmName, emDatabase and aliases are passed, not the constructor parameters of the same
        // names.
        return addColumns(emDatabase, baseSheets, ctmName, aliases, startDate, numberOfDays, logger)
    }
}
