/*
 * Builds the QualificationSummary rows of qualification tests from each test's configured texts, a
 * status and an optional count. Database reads arrive as Either values: a Right runs the caller's
 * action, and a Left becomes a Manual_actions summary, with a separate recommendation when the
 * failure's exception is a TimeoutException. Sheet helpers either drop a failed read or build the
 * sheet from a fallback value. One shared date-time pattern is used both to write tool version
 * strings and to parse them back when checking the tool's age.
 */
package com.zaldetra.ctmconvert.qualifyUtils

import arrow.core.Either
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus.Empty
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus.Manual_actions
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus.Pass
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter.ofPattern
import java.util.concurrent.TimeoutException

const val CONTROL_M_SAAS = "Control-M SaaS"
const val CONTROL_M_SAAS_SELF_HOSTED = "Control-M SaaS Self-Hosted Server"
const val CONTROL_M_SAAS_AGENT = "Control-M SaaS Agent"
const val SAAS_TIME_ZONE = "Control-M SaaS Time Zone"
const val SUPPORTED_IN_SAAS = "supported in Control-M SaaS"
const val NOT_SUPPORTED_IN_SAAS = "not supported in Control-M SaaS"
val newVersionAvailableMessage =
    "A new version can be available:\n" +
        "You can download the latest version from:\n" +
        "https://downloads.example/latest/tool.html\n"
/**
 * Shared by toVersionString and checkNewVersion, so a version written by one can be parsed by the
 * other; changing the pattern affects both.
 */
private val versionFormatter = ofPattern("yyyy.MM.dd.HH.mm")

/**
 * Keys are case-sensitive internal job type codes, for example "FileWatch" shows as "FileWatcher".
 */
private val jobTypeInternalToUiMapping = mapOf(
    "OS" to "OS",
    "z/OS" to "z/OS",
    "FILE_TRANS" to "File Transfer",
    "DATABASE" to "Databases",
    "OS400" to "OS/400",
    "SAP" to "SAP",
    "SAP_BO" to "SAP Business Objects",
    "PS8" to "PeopleSoft",
    "BACKUP" to "NetBackup",
    "FileWatch" to "FileWatcher",
    "ETL_INFA" to "Informatica",
    "HADOOP" to "Hadoop",
    "OEBS" to "Oracle E-Business Suite",
    "AWS" to "AWS",
    "WS" to "Web Services",
    "AZURE" to "Azure",
    "BIM" to "SLA Management",
    "MSG" to "Messaging",
    "DataStage" to "IBM InfoSphere DataStage",
    "RETAIL" to "Oracle Retail",
    "Cognos" to "IBM cognos",
    "JAVA" to "JAVA",
    "RUNORDER" to "AI RunOrder",
    "AmazonEC2" to "AmazonEC2",
    "BladeLogic" to "BladeLogic",
    "VMware" to "Vmware",
    "Report" to "Control-M Report",
    "MAPPER" to "MAPPER",
    "Oracle_BI" to "Oracle Business Intelligence",
    "OS2200" to "OS2200",
    "TANDEM" to "TANDEM Full",
    "AFL" to "Airflow"
)

/**
 * Uses the test's own description and recommendation, and always passes a count.
 */
internal fun QualificationTestConfiguration.toQualificationSummary(
    testStatus: TestStatus,
    count: Int
): QualificationSummary =
    toQualificationSummary(description, testStatus, count, recommendation)

/**
 * Pass and Empty count as success and get passedMessage with a blank recommendation; any other
 * status gets resultMessage and the recommendation. A null count becomes an empty string.
 */
internal fun QualificationTestConfiguration.toQualificationSummary(
    description: String,
    testStatus: TestStatus,
    count: Int? = null,
    recommendation: String = this.recommendation
): QualificationSummary =
    QualificationSummary(
        description = description,
        status = testStatus,
        message = if (testStatus != Pass && testStatus != Empty) resultMessage else passedMessage,
        count = count?.toString() ?: "",
        recommendation = if (testStatus != Pass && testStatus != Empty) recommendation else "",
        rank = rank
    )

/**
 * Status is Manual_actions if at least one result is a Left, otherwise Pass; the recommendation is
 * always blank, and count is always printed, giving "0" by default.
 */
internal fun <T> T.toQualificationSummary(
    vararg results: Either<ApiFailure, Any?>,
    count: Int = 0
): QualificationSummary
        where T : QualificationTestConfiguration, T : UnableToExtractConfiguration {
    // Only whether a failure exists matters here; the failure's content is not used.
    val firstError = results.firstOrNull { it.isLeft() }
    return QualificationSummary(
        description = description,
        status = if (firstError != null) Manual_actions else Pass,
        message = if (firstError != null) unableToExtractDataMessage ?: passedMessage else passedMessage,
        count = count.toString(),
        recommendation = "",
        rank = rank,
    )
}

internal fun LocalDateTime.toVersionString(): String = format(versionFormatter)

/**
 * Throws DateTimeParseException if toolVersion does not match versionFormatter.
 */
fun checkNewVersion(toolVersion: String, printer: Printer) {
    val fiveWeeksAgo = LocalDate.now().minusWeeks(5)
    // Only the date part of the parsed version is kept, so the hour and minute fields do not
    // affect the check.
    val versionDate = LocalDate.parse(toolVersion, versionFormatter)
    // A version exactly five weeks old is not before the cutoff, so it prints nothing; only older
    // ones trigger the message.
    if (versionDate.isBefore(fiveWeeksAgo)) {
        printer.error(newVersionAvailableMessage)
    }
}

/**
 * A null timeFormat gives only the date; the default appends hours, minutes and seconds after a
 * space.
 */
internal fun LocalDateTime.toReadableString(timeFormat: String? = "HH:mm:ss") =
    timeFormat?.let { format(ofPattern("yyyy-MMM-dd $timeFormat")) } ?: format(ofPattern("yyyy-MMM-dd"))


/**
 * Codes missing from the map are returned unchanged.
 */
internal fun String.jobTypeInternalToUiMapping() = jobTypeInternalToUiMapping.getOrDefault(this, this)

/**
 * Generic failure summary; the count is "N/A" because no data was read.
 */
internal fun QualificationTestConfiguration.toCommonError() = QualificationSummary(
    description = description,
    status = Manual_actions,
    message = "Unable to retrieve the data",
    count = "N/A",
    recommendation = "Please contact Example Vendor Support, kindly attach the log files, the console output and the reports.",
    rank = rank
)

/**
 * Same as toCommonError except the recommendation, chosen when the database failure is a timeout.
 */
private fun QualificationTestConfiguration.toTimeoutError() = QualificationSummary(
    description = description,
    status = Manual_actions,
    message = "Unable to retrieve the data",
    count = "N/A",
    recommendation = "Database transaction timed out. Please consider increasing `databaseTransactionTimeOut` parameter in the data/configuration.json.",
    rank = rank
)

/**
 * Right runs action on the value. Left is a TimeoutException check by type only, so a timeout
 * wrapped inside another exception gets the common error.
 */
internal fun <T> Either<DataBaseFailure, T>.getQualificationSummary(
    configuration: QualificationTestConfiguration,
    action: T.() -> QualificationSummary
): QualificationSummary? =
    when (this) {
        is Either.Right -> action(value)
        is Either.Left -> if (value.exception is TimeoutException) {
            configuration.toTimeoutError()
        } else {
            configuration.toCommonError()
        }
    }


/**
 * Wraps the one summary in a list so callers can concatenate results.
 */
internal fun <T> Either<DataBaseFailure, T>.unableToExtractSummaryOrRunIfSuccess(
    configuration: QualificationTestConfiguration,
    action: (T) -> QualificationSummary
): List<QualificationSummary> = listOfNotNull(getQualificationSummary(configuration) { action(this) })

/**
 * Unlike the single-summary variant, a success may produce any number of rows, while a failure
 * always yields exactly one error row.
 */
internal fun <T> Either<DataBaseFailure, T>.unableToExtractSummariesOrRunIfSuccess(
    configuration: QualificationTestConfiguration,
    action: (T) -> List<QualificationSummary>
): List<QualificationSummary> = when (this) {
    is Either.Right -> action(value)
    is Either.Left -> if (value.exception is TimeoutException) {
        listOf(configuration.toTimeoutError())
    } else {
        listOf(configuration.toCommonError())
    }
}

//returns a single sheet data or null on error
internal fun <T> Either<DataBaseFailure, T>.sheetDataOrEmpty(
    action: T.() -> SheetData
): SheetData? = map(action).orNull()

//returns a list with a single sheet data or an empty list on error
internal fun <T> Either<DataBaseFailure, T>.sheetsDataOrEmpty(
    action: T.() -> SheetData
): List<SheetData> = listOfNotNull(sheetDataOrEmpty(action))

//same as sheetDataOrEmpty with the exception that it allows to handle the failure by a fallback value
internal fun <T> Either<DataBaseFailure, T>.sheetDataOrPartialOnFailure(
    fallback: T,
    context: String,
    action: (T) -> SheetData
): SheetData? =
    when (this) {
        is Either.Right -> action(value)
        is Either.Left -> action(fallback)
    }

//returns a list with a single sheet data, built from the fallback value on error
internal fun <T> Either<DataBaseFailure, T>.sheetsDataOrPartialOnFailure(
    fallback: T,
    context: String,
    action: (T) -> SheetData
): List<SheetData> = listOfNotNull(sheetDataOrPartialOnFailure(fallback, context, action))

/**
 * Answers "Yes" only when the exact user name is in the list; a failed lookup returns a text with
 * the exception message instead of "Yes" or "No".
 */
internal fun hasUserAuthorizationsLevelMessage(
    userName: String,
    usersWithUserLevelAuthorization: Either<DataBaseFailure, List<String>>
): String = when (usersWithUserLevelAuthorization) {
    is Either.Left -> "Unable to retrieve user authorizations: ${usersWithUserLevelAuthorization.value.exception.message}"
    is Either.Right -> if (usersWithUserLevelAuthorization.value.contains(userName)) "Yes" else "No"
}
