package com.zaldetra.ctmconvert.migration.steps

import com.zaldetra.ctmconvert.Feature
import com.zaldetra.ctmconvert.json.Folders
import com.zaldetra.ctmconvert.migration.MigrationAction

private const val IMPORT_ISSUE = "The import command, end to end, all modes (J6)"

/** One change a folder migration makes. */
interface MigrationStep {
    fun migrate(migrationData: MigrationData): List<MigrationAction>

    companion object {
        /** The steps that apply to the feature's target version, in the order they run. */
        fun migrationSteps(feature: Feature): List<MigrationStep> = TODO(IMPORT_ISSUE)
    }
}

/** The folders a migration works on. */
class MigrationData(val data: FoldersData)

class FoldersData(val folders: FoldersHolder)

class FoldersHolder(val folder: Folders)

class RemedyDestinationStep : MigrationStep {
    override fun migrate(migrationData: MigrationData): List<MigrationAction> = TODO(IMPORT_ISSUE)
}
