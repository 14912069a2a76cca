package com.zaldetra.ctmconvert.qualifyUtils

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
