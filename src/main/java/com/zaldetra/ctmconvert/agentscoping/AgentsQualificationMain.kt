package com.zaldetra.ctmconvert.agentscoping

import arrow.core.Either
import com.zaldetra.ctmconvert.Arguments
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.Factory
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.qualifyUtils.SheetData
import java.time.LocalDate
import org.jetbrains.exposed.sql.Database

private const val SCOPING_ISSUE = "Agent scoping (J11)"

/** Writes the agent scoping workbook of one Control-M/Server. */
class AgentsQualificationMain(private val factory: Factory) {
    fun run(arguments: Arguments, database: Database): Unit = TODO(SCOPING_ISSUE)
}

/** Adds the run-history range and the peak concurrent executions of each agent to its rows. */
fun addColumns(
    emDatabase: EmDatabase,
    sheets: List<SheetData>,
    ctmName: String,
    aliases: Either<DataBaseFailure, List<AgentInfo>>,
    startDate: LocalDate,
    numberOfDays: Long,
    logger: CommonLogger
): List<SheetData> = TODO(SCOPING_ISSUE)
