package com.zaldetra.ctmconvert.qualify.factory

import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.Context
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/** What the EM qualification works with. */
class AppFactory(val logger: CommonLogger, val aapiClient: AAPIClient, val emDatabase: EmDatabase)

/** The EM installation folder (EM_HOME on Windows, user.home/ctm_em elsewhere), or null when there is none. */
fun emHomePath(): Path? =
    Paths.get(Context.emHome, if (Context.isWindows) "" else "ctm_em").takeIf { Context.emHome.isNotBlank() && Files.isDirectory(it) }
