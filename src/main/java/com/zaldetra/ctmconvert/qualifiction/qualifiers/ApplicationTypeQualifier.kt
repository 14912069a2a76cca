/*
 * Builds the summary and per-job spreadsheet rows for an application-type check against the server
 * named by ctmName. Each database read is lazy, so a query runs only when a row method first needs
 * it and its result is then reused. Summary rows come from per-type job counts, each marked
 * qualified unless its type is in notSupportedJobTypesOnSaas. Per-job rows come from the
 * unsupported-job query, and MSG jobs are joined to their variables by table id and job id. Row
 * text is filled from the configuration templates with MessageFormat or String.format.
 */
package com.zaldetra.ctmconvert.qualifiction.qualifiers

import arrow.core.Either
import com.zaldetra.ctmconvert.ApplicationTypeTestConfigurationHelix
import com.zaldetra.ctmconvert.notSupportedJobTypesOnSaas
import com.zaldetra.ctmconvert.databaseCommon.ApplicationType
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.orEmpty
import com.zaldetra.ctmconvert.qualifyUtils.JobsNotQualified
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.jobTypeInternalToUiMapping
import com.zaldetra.ctmconvert.qualifyUtils.unableToExtractSummariesOrRunIfSuccess
import java.text.MessageFormat

class ApplicationTypeQualifier(
    private val emDatabase: EmDatabase,
    private val ctmName: String
) : QualifierServer {

    override val configuration: ApplicationTypeTestConfigurationHelix = ApplicationTypeTestConfigurationHelix()

    /**
     * A database failure stays in the Left side, and on success each (type, count) pair becomes
     * one ApplicationTypeCount. WS-REST entries are not merged with WS ones, so a WS-REST count of
     * 7 becomes its own row (WS, qualified as WS is, 7, isRest true).
     */
    private val jobCounts: Either<DataBaseFailure, List<ApplicationTypeCount>> by lazy {
        emDatabase.getJobsCountPerType(ctmName).map {
            it.map {(applType, count) ->
                // REST web-service jobs are counted as WS with the REST flag set
                val isRest = applType == "WS-REST"
                val applicationType = if(isRest) "WS" else applType

                // Qualification is tested after the rename, so REST jobs are judged by whether WS
                // appears in the unsupported list.
                ApplicationTypeCount(applicationType, !notSupportedJobTypesOnSaas.contains(applicationType), count, isRest)
            }
        }
    }

    private val unsupportedJobs: List<ApplicationType> by lazy {
        emDatabase.getUnsupportedJobApplicationTypes(ctmName, notSupportedJobTypesOnSaas).orEmpty()
    }

    private val msgJobVariables: Map<Pair<Int, Int>, List<Pair<String, String>>> by lazy {
        emDatabase.getMsgJobVariables(ctmName).orEmpty()
    }

    /**
     * Yields one summary row per count entry, and on a failed read whatever
     * unableToExtractSummariesOrRunIfSuccess gives for this configuration.
     */
    override fun toSummaryExcelRows(): List<QualificationSummary> =
        jobCounts.unableToExtractSummariesOrRunIfSuccess(configuration) {
            it.map {
                val wsType = it.webServiceType()

                QualificationSummary(
                    description = configuration.description,
                    status = testStatus(it.applicationType),
                    message = MessageFormat.format(
                        when {
                            // Qualified types use the passed message, and unqualified WS entries
                            // first fill resultMessageWS with REST or SOAP. The chosen text is
                            // then formatted again with the UI type name.
                            it.isQualified -> configuration.passedMessage
                            wsType == null -> configuration.resultMessage
                            else -> MessageFormat.format(configuration.resultMessageWS, wsType)
                        },
                        it.applicationType.jobTypeInternalToUiMapping()
                    ),
                    count = it.count.toString(),
                    recommendation = when {
                        // Qualified types get an empty recommendation. Unqualified non-WS types
                        // get the manual text only when listed in typesCanBeMigratedManually.
                        it.isQualified -> ""
                        wsType == null -> MessageFormat.format(
                            when {
                                it.applicationType in typesCanBeMigratedManually -> configuration.recommendationManual
                                else -> configuration.recommendation
                            },
                            it.applicationType.jobTypeInternalToUiMapping()
                        )
                        else -> MessageFormat.format(configuration.recommendationWS, wsType)
                    },
                    rank = configuration.rank
                )
            }
        }

    /**
     * Gives REST or SOAP only for WS entries and null for every other type, which decides whether
     * the WS templates are used.
     */
    private fun ApplicationTypeCount.webServiceType() = when {
        applicationType == "WS" -> if (isRest) "REST" else "SOAP"
        else -> null
    }

    /**
     * The manual list is checked only for unsupported types, so a supported type passes even if it
     * is also listed there.
     */
    private fun testStatus(applicationType: String) = when {
        !notSupportedJobTypesOnSaas.contains(applicationType) -> TestStatus.Pass
        applicationType in typesCanBeMigratedManually -> TestStatus.Manual_actions
        else -> TestStatus.Incompatibility_found
    }

    /**
     * Produces one row per unsupported job, with the folder taken from the job's table name.
     */
    override fun toJobsNotQualifiedExcelRows(): List<JobsNotQualified> =
        unsupportedJobs.map {
            JobsNotQualified(
                folder = it.tableName,
                jobName = it.jobName,
                issue = if (it.applicationType == "MSG") {
                    // A job with no stored variables gets an empty list, so all four values print
                    // N/A.
                    val variables = msgJobVariables[it.tableId to it.jobId].orEmpty()
                    "ACCOUNT=${variables.getVariableValue("MSG-ACCOUNT")}, ACTION_TYPE=${variables.getVariableValue("MSG-ACTION_TYPE")}, REPLYMSGONLY=${variables.getVariableValue("MSG-REPLYMSGONLY")}, REPLYQUEUE=${variables.getVariableValue("MSG-REPLYQUEUE")}"
                        .let { msgDetails ->
                            configuration.jobNotQualifiedMessage.format("MSG".jobTypeInternalToUiMapping()) +
                                    " (Job details: $msgDetails)"
                        }
                } else configuration.jobNotQualifiedMessage.format(mapToGuiJobTypeFull(it.applicationType, it.isRest))
            )
        }

    /**
     * WS jobs are described as REST or SOAP from the flag, and other types use the UI mapping.
     */
    private fun mapToGuiJobTypeFull(jobType: String, isRest: Boolean): String =
        when (jobType) {
            "WS" -> if (isRest) "Web Services executing REST request" else "Web Services executing SOAP request"
            else -> jobType.jobTypeInternalToUiMapping()
        }

    private data class ApplicationTypeCount(
        val applicationType: String,
        val isQualified: Boolean,
        val count: Long,
        val isRest: Boolean
    )

    /**
     * Names are matched with a %% prefix, so MSG-ACCOUNT finds %%MSG-ACCOUNT. The first match
     * wins, and a missing name gives N/A.
     */
    private fun List<Pair<String, String>>.getVariableValue(variableName: String): String {
        return firstOrNull { it.first == "%%$variableName" }?.second ?: "N/A"
    }
}
