package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.migration.steps.MigrationStep
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion

/** What the target SaaS version supports, deciding which migration steps apply. */
class Feature(private val targetSaasVersion: TargetHelixVersion) {
    fun <T : MigrationStep> filterMigrationSteps(steps: List<T>): List<T> =
        TODO("The import command, end to end, all modes (J6)")
}
