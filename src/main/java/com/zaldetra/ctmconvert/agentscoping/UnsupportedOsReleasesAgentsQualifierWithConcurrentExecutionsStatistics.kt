/*
 * Extends the unsupported OS releases agents qualifier so that its sheets pass through addColumns.
 * The superclass produces sheets from the agents, host groups, aliases and jobs with node ids.
 * This subclass stores the start date, the number of days as a Long, and a logger, since only
 * these values are needed beyond construction. It hands them, together with the superclass's name,
 * database and aliases, to addColumns, whose result becomes this qualifier's sheet list.
 */
package com.zaldetra.ctmconvert.agentscoping

import arrow.core.Either

import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.UnsupportedOsReleasesAgentsQualifier
import com.zaldetra.ctmconvert.qualifyUtils.SheetData

import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

import java.time.LocalDate

/**
 * The constructor takes emDatabase before agents, while UnsupportedOsReleasesAgentsQualifier takes
 * agents first. The super call therefore swaps the two, so callers must pass arguments in this
 * class's order.
 */
class UnsupportedOsReleasesAgentsQualifierWithConcurrentExecutionsStatistics(ctmName: String,
                                                                             emDatabase: EmDatabase,
                                                                             agents: Either<ApiFailure, List<AgentDetails>>,
                                                                             hostGroups: Either<ApiFailure, List<HostGroupData>>,
                                                                             aliases: Either<DataBaseFailure,
                                                                                     List<AgentInfo>>,
                                                                             jobsListWithNodeId: Either<DataBaseFailure,
                                                                                     List<JobWithNodeId>>,
                                                                             private val startDate: LocalDate,
                                                                             private val numberOfDays: Long,
                                                                             private val logger: CommonLogger) :
        UnsupportedOsReleasesAgentsQualifier(ctmName, agents, emDatabase, hostGroups, aliases, jobsListWithNodeId) {

    override fun toSheetData(): List<SheetData> {
        val baseSheets = super.toSheetData()
        // ctmName, emDatabase and aliases come from the superclass members, because plain
        // constructor parameters cannot be read inside a method body.
        return addColumns(emDatabase, baseSheets, ctmName, aliases, startDate, numberOfDays, logger)
    }
}
