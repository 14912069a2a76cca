package com.zaldetra.ctmconvert.qualify.qualifiers

import com.zaldetra.ctmconvert.qualify.databaseExtractor.ExtractedData
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary

private const val EXPORT_ISSUE = "The export command, end to end (J3)"

/** The value, or the default when it is null. */
fun <T> T?.or(default: T): T = this ?: default

/**
 * A Control-M/EM qualification test: it decides from the extracted data, then gives its summary
 * rows.
 */
abstract class EmQualifier {
    open fun qualify(data: ExtractedData): Unit = TODO(EXPORT_ISSUE)
    open fun qualifyServer(data: ExtractedData, serverName: String): Unit = TODO(EXPORT_ISSUE)
    abstract fun toSummaryExcelRows(): List<QualificationSummary>
}

class EmVersionQualifier : EmQualifier() {
    override fun toSummaryExcelRows(): List<QualificationSummary> = TODO(EXPORT_ISSUE)
}

class CtmKeyQualifier : EmQualifier() {
    override fun toSummaryExcelRows(): List<QualificationSummary> = TODO(EXPORT_ISSUE)
}

class CJKUseQualifier : EmQualifier() {
    override fun toSummaryExcelRows(): List<QualificationSummary> = TODO(EXPORT_ISSUE)
}

class TimeZoneManagedFlagQualifierV22 : EmQualifier() {
    override fun toSummaryExcelRows(): List<QualificationSummary> = TODO(EXPORT_ISSUE)
}

class ServerNameQualifier : EmQualifier() {
    override fun toSummaryExcelRows(): List<QualificationSummary> = TODO(EXPORT_ISSUE)
}

class ServerOsQualifier : EmQualifier() {
    override fun toSummaryExcelRows(): List<QualificationSummary> = TODO(EXPORT_ISSUE)
}
