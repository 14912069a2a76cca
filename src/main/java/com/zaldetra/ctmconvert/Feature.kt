package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.migration.steps.MigrationStep
import com.zaldetra.ctmconvert.migration.steps.RemedyDestinationStep
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion

/** What the target SaaS version supports, deciding which migration steps apply. */
class Feature(private val targetSaasVersion: TargetHelixVersion) {
    /**
     * The steps that the target version still needs: Remedy is a notification destination of SaaS
     * from JULY_2026 on, so from then its notifications no longer become alerts.
     */
    fun <T : MigrationStep> filterMigrationSteps(steps: List<T>): List<T> =
        steps.filterNot { it is RemedyDestinationStep && targetSaasVersion >= TargetHelixVersion.JULY_2026 }
}
