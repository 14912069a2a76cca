/*
 * Adds an extra processing step to the sheets produced by the unavailable agents qualifier. The
 * superclass builds its sheets from the agent list, host groups, aliases and job list. The
 * override takes that result and returns addColumns applied to it, together with the inherited
 * ctmName, emDatabase and aliases and the startDate, numberOfDays and logger held by this class.
 */
package com.zaldetra.ctmconvert.agentscoping

import arrow.core.Either

import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.UnavailableAgentsQualifier
import com.zaldetra.ctmconvert.qualifyUtils.SheetData

import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

import java.time.LocalDate

/**
 * Here agents comes before emDatabase, the same order UnavailableAgentsQualifier uses, so both are
 * forwarded position for position. The last three parameters are private vals because toSheetData
 * reads them later.
 */
class UnavailableAgentsQualifierWithConcurrentExecutionsStatistics(ctmName: String,
                                                                   agents: Either<ApiFailure, List<AgentDetails>>,
                                                                   emDatabase: EmDatabase,
                                                                   hostGroups: Either<ApiFailure, List<HostGroupData>>,
                                                                   aliases: Either<DataBaseFailure, List<AgentInfo>>,
                                                                   jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>,
                                                                   private val startDate: LocalDate,
                                                                   private val numberOfDays: Long,
                                                                   private val logger: CommonLogger) :
        UnavailableAgentsQualifier(ctmName, agents, emDatabase, hostGroups, aliases, jobsListWithNodeId) {
    override fun toSheetData(): List<SheetData> {
        val baseSheets = super.toSheetData()
        // The database, name and aliases passed here are the superclass's members, not the
        // constructor parameters of the same names, which are out of scope in a method.
        return addColumns(emDatabase, baseSheets, ctmName, aliases, startDate, numberOfDays, logger)
    }
}
