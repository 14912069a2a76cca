package com.zaldetra.ctmconvert.migration.steps

import com.zaldetra.ctmconvert.Feature
import com.zaldetra.ctmconvert.json.Folders
import com.zaldetra.ctmconvert.migration.MigrationAction

/** One change a folder migration makes. */
interface MigrationStep {
    fun migrate(migrationData: MigrationData): List<MigrationAction>

    companion object {
        /** The steps that apply to the feature's target version, in the order they run. */
        fun migrationSteps(feature: Feature): List<MigrationStep> =
            feature.filterMigrationSteps(listOf(UnsupportedJobToDummyStep(), RemedyDestinationStep()))
    }
}

/** The folders a migration works on. */
class MigrationData(val folder: Folders)

class RemedyDestinationStep : MigrationStep {
    companion object {
        /** Also the label of the workspace step that makes the same change. */
        const val remedyDestinationStepName = "Change Notification Remedy to Control-M SaaS Alert Window"
    }

    override fun migrate(migrationData: MigrationData): List<MigrationAction> =
        listOf(MigrationAction(remedyDestinationStepName, migrationData.folder.modifyRemedyActions()))
}
