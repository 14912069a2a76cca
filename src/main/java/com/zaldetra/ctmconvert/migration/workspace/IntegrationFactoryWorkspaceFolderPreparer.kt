/*
 * Converts a folder JSON string by running the workspace steps in order over one shared Folders
 * and returning its edited JSON; the actions the steps return are not kept.
 */
package com.zaldetra.ctmconvert.migration.workspace

import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.json.Folders

object IntegrationFactoryWorkspaceFolderPreparer {
    fun prepare(
        folderJson: String,
        options: WorkspaceFolderPrepOptions,
        logger: CommonLogger = CommonLoggerImpl
    ): String {
        val folders = Folders(folderJson)
        val context = WorkspaceFolderMigrationContext(
            folders = folders,
            helixCtmServerName = options.saasCtmServerName,
            logger = logger
        )

        val unsupportedToDummyMigrator = UnsupportedToDummyMigrator(options.preservedJsonTypePrefixes)

        IntegrationFactoryWorkspaceMigrationSteps.steps(
            options = options,
            unsupportedToDummyMigrator = unsupportedToDummyMigrator
        ).forEach { step ->
            try {
                step.migrate(context)
            } catch (exception: Exception) {
                // A failing step is logged and skipped, so later steps still run on what earlier
                // ones changed; a null message is logged as an empty string.
                logger.error(exception.message ?: "", exception)
            }
        }

        return folders.json()
    }
}
