/*
 * Groups the options for preparing a workspace folder; targetSaasVersion calls readConfiguration()
 * on each construction that omits it.
 */
package com.zaldetra.ctmconvert.migration.workspace

import com.zaldetra.ctmconvert.readConfiguration
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion

data class WorkspaceFolderPrepOptions(
    val saasCtmServerName: String,
    val preservedJsonTypePrefixes: Set<String> = emptySet(),
    val targetSaasVersion: TargetHelixVersion =
        readConfiguration().targetSaasVersion,
)
