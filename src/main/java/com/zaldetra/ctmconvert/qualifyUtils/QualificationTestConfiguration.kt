package com.zaldetra.ctmconvert.qualifyUtils

import com.zaldetra.ctmconvert.getRank

/**
 * The args must match the placeholders in jobNotQualifiedMessage. A null argument is rendered as
 * "null".
 */
internal fun QualificationTestConfiguration.message(vararg args: String?): String =
    java.lang.String.format(
        jobNotQualifiedMessage,
        *args
    )

/**
 * This is the target version currently assumed for SaaS.
 */
val currentSaasVersion = TargetHelixVersion.JULY_2026

/**
 * The texts of one qualification test, and its place in the summary (see getRank).
 */
interface QualificationTestConfiguration {
    val description: String
    val resultMessage: String
    val passedMessage: String
    val recommendation: String
    val jobNotQualifiedMessage: String
    val rank: Int get() = getRank()
}

/**
 * A test whose data comes from the Automation API; the message shown when that data could not be
 * read.
 */
interface UnableToExtractConfiguration {
    val unableToExtractDataMessage: String?
}
