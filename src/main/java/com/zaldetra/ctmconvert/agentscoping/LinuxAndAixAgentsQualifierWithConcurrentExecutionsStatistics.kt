/*
 * Extends the Linux and AIX agent qualifier so that its sheet output goes through one more step.
 * The base class builds the sheets from the agents, host groups, aliases and job lists passed to
 * its constructor. toSheetData then hands those sheets to addColumns, along with the start date,
 * day count and logger kept here, and returns whatever that call gives back.
 */
package com.zaldetra.ctmconvert.agentscoping

import arrow.core.Either

import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.LinuxAndAixAgentsQualifier
import com.zaldetra.ctmconvert.qualifyUtils.SheetData

import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData

import java.time.LocalDate

/**
 * Only startDate, numberOfDays and logger are stored as properties, because toSheetData needs them
 * after construction. Every other argument is forwarded to the superclass in the same order this
 * constructor receives it.
 */
class LinuxAndAixAgentsQualifierWithConcurrentExecutionsStatistics(ctmName: String,
                                                                   emDatabase: EmDatabase,
                                                                   agents: Either<ApiFailure, List<AgentDetails>>,
                                                                   hostGroups: Either<ApiFailure, List<HostGroupData>>,
                                                                   aliases: Either<DataBaseFailure, List<AgentInfo>>,
                                                                   jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>,
                                                                   private val startDate: LocalDate,
                                                                   private val numberOfDays: Long,
                                                                   private val logger: CommonLogger) :
        LinuxAndAixAgentsQualifier(ctmName, emDatabase, agents, hostGroups, aliases, jobsListWithNodeId) {

    override fun toSheetData(): List<SheetData> {
        val baseSheets = super.toSheetData()
        // ctmName, emDatabase and aliases resolve to the superclass's members here, because plain
        // constructor parameters are not visible inside a method.
        return addColumns(emDatabase, baseSheets, ctmName, aliases, startDate, numberOfDays, logger)
    }
}
