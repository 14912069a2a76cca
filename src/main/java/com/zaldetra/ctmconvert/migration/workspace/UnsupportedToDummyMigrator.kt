/*
 * Workspace form of the unsupported-to-dummy step: it passes the preserved type prefixes on to the
 * folders' conversion and reports the returned count under the same action name as
 * UnsupportedJobToDummyStep.
 */
package com.zaldetra.ctmconvert.migration.workspace

import com.zaldetra.ctmconvert.migration.MigrationAction
import com.zaldetra.ctmconvert.migration.steps.UnsupportedJobToDummyStep

class UnsupportedToDummyMigrator(
    private val preservedJsonTypePrefixes: Set<String> = emptySet()
) : WorkspaceFolderMigrationStep {
    override fun migrate(context: WorkspaceFolderMigrationContext): List<MigrationAction> {
        val unsupportedJobsCount = context.folders.migrateUnsupportedJobsToDummy(preservedJsonTypePrefixes)
        return listOf(
            MigrationAction(
                UnsupportedJobToDummyStep.unsupportedJobToDummyStepName,
                unsupportedJobsCount
            )
        )
    }
}
