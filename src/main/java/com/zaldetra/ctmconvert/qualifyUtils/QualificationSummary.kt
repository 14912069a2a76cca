package com.zaldetra.ctmconvert.qualifyUtils

enum class TestStatus {
    Pass,
    Empty,
    Manual_actions,
    Incompatibility_found
}

/** One row of a report's summary sheet; count is text so that "N/A" fits. */
data class QualificationSummary(
    val description: String,
    val status: TestStatus,
    val message: String,
    val count: String,
    val recommendation: String,
    val rank: Int
)

/** One row of a report's sheet of the jobs that do not qualify. */
data class JobsNotQualified(val folder: String, val jobName: String, val issue: String)

/** A report sheet: its name, the column headers and the rows. */
data class SheetData(val name: String, val headers: List<String>, val rows: List<List<String>>)
