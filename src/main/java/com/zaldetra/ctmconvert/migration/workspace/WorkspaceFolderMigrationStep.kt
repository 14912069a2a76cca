/*
 * Lets workspace steps be written as lambdas that take the shared context and return their
 * actions.
 */
package com.zaldetra.ctmconvert.migration.workspace

import com.zaldetra.ctmconvert.migration.MigrationAction

fun interface WorkspaceFolderMigrationStep {
    fun migrate(context: WorkspaceFolderMigrationContext): List<MigrationAction>
}
