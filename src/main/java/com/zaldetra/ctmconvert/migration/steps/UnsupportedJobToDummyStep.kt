/*
 * Migration step that converts the folder data's unsupported jobs to dummy jobs and reports one
 * action holding the count the conversion returns; its name constant also labels the workspace
 * migrator's action.
 */
package com.zaldetra.ctmconvert.migration.steps

import com.zaldetra.ctmconvert.json.Folders
import com.zaldetra.ctmconvert.migration.MigrationAction

class UnsupportedJobToDummyStep : MigrationStep {
    companion object {
        const val unsupportedJobToDummyStepName = "Convert unsupported job types to dummy jobs"
    }

    override fun migrate(migrationData: MigrationData): List<MigrationAction> {
        val folders = migrationData.folder

        val unsupportedJobsCount = folders.migrateUnsupportedJobsToDummy()
        return listOf(MigrationAction(unsupportedJobToDummyStepName, unsupportedJobsCount))
    }
}
