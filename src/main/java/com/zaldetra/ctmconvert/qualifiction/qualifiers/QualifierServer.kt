package com.zaldetra.ctmconvert.qualifiction.qualifiers

import com.zaldetra.ctmconvert.qualifyUtils.JobsNotQualified
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.QualificationTestConfiguration
import com.zaldetra.ctmconvert.qualifyUtils.SheetData

/**
 * A Control-M/Server qualification test: its summary rows, the jobs that do not qualify, and its
 * own sheets of the report.
 */
interface QualifierServer {
    val configuration: QualificationTestConfiguration
    fun toSummaryExcelRows(): List<QualificationSummary>
    fun toJobsNotQualifiedExcelRows(): List<JobsNotQualified> = emptyList()
    fun toSheetData(): List<SheetData> = emptyList()
}

/** Job types that SaaS lacks but whose jobs can be migrated by hand. */
internal val typesCanBeMigratedManually = listOf("BACKUP")
