/*
 * Shared state handed to every workspace step: the Folders all steps edit in place, the target
 * server name and a logger.
 */
package com.zaldetra.ctmconvert.migration.workspace

import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.json.Folders

data class WorkspaceFolderMigrationContext(
    val folders: Folders,
    val helixCtmServerName: String,
    val logger: CommonLogger = CommonLoggerImpl
)
