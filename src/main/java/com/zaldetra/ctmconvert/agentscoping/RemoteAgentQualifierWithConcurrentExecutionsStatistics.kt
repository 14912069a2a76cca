/*
 * Wraps the remote agent qualifier and passes the sheets it builds through addColumns before
 * returning them. The superclass does all the qualification from the remote host names, host
 * groups, aliases and job lists. This class only adds the date window and logger that the extra
 * call needs, so the sheet count and content depend on what addColumns does with the base sheets.
 */
package com.zaldetra.ctmconvert.agentscoping

import arrow.core.Either

import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.RemoteAgentQualifier
import com.zaldetra.ctmconvert.qualifyUtils.SheetData

import io.swagger.client.model.HostGroupData

import java.time.LocalDate

/**
 * This constructor takes emDatabase before remoteHosts, but RemoteAgentQualifier expects
 * remoteHosts second and emDatabase third. Callers must follow this class's order, not the
 * superclass's.
 */
class RemoteAgentQualifierWithConcurrentExecutionsStatistics(ctmName: String,
                                                             emDatabase: EmDatabase,
                                                             remoteHosts: Either<ApiFailure, List<String>>,
                                                             hostGroups: Either<ApiFailure, List<HostGroupData>>,
                                                             aliases: Either<DataBaseFailure, List<AgentInfo>>,
                                                             jobsListWithNodeId: Either<DataBaseFailure, List<JobWithNodeId>>,
                                                             private val startDate: LocalDate,
                                                             private val numberOfDays: Long,
                                                             private val logger: CommonLogger) :
        RemoteAgentQualifier(ctmName, remoteHosts, emDatabase, hostGroups, aliases, jobsListWithNodeId) {
    override fun toSheetData(): List<SheetData> {
        val baseSheets = super.toSheetData()
        // super.toSheetData() must run first because its result is the input that addColumns works
        // on.
        return addColumns(emDatabase, baseSheets, ctmName, aliases, startDate, numberOfDays, logger)
    }
}
