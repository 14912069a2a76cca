/*
 * Builds the qualification summary for the libmemsym check from a database query result. The
 * constructor reduces that result to a count. toSummaryExcelRows passes the count, or the failure,
 * to unableToExtractSummariesOrRunIfSuccess along with this configuration. When a count is
 * available, the lambda returns exactly one row.
 */
package com.zaldetra.ctmconvert.qualifiction.qualifiers

import arrow.core.Either
import com.zaldetra.ctmconvert.libmemsymControlFile
import com.zaldetra.ctmconvert.VariableLibmemsymTestConfigurationHelix
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.qualifyUtils.toQualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.unableToExtractSummariesOrRunIfSuccess
import com.zaldetra.ctmconvert.qualifyUtils.QualificationSummary
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus

internal class VariableLibmemsymQualifier(
    libMemSymValues: Either<DataBaseFailure, List<String>>,
    private val ctmName: String
) : QualifierServer {
    override val configuration = VariableLibmemsymTestConfigurationHelix()
    /**
     * A failed query stays a Left; on success only the list size is kept, so duplicate values each
     * add to the count.
     */
    private val libmemsymCount = libMemSymValues.map { it.count() }


    override fun toSummaryExcelRows(): List<QualificationSummary> = libmemsymCount.unableToExtractSummariesOrRunIfSuccess(configuration) { count ->
        listOf(
            if (count > 0)
                configuration.let {
                    // For example, three values give a Manual_actions row showing "3", with the
                    // recommendation formatted using this CTM's control file name; zero gives a
                    // Pass row.
                    QualificationSummary(
                        it.description,
                        TestStatus.Manual_actions,
                        it.resultMessage,
                        count.toString(),
                        it.recommendation.format(libmemsymControlFile(ctmName)),
                        it.rank
                    )
                }
            else
                configuration.toQualificationSummary(TestStatus.Pass, 0)
        )
    }
}
