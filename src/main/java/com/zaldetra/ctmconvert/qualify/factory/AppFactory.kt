package com.zaldetra.ctmconvert.qualify.factory

import com.zaldetra.ctmconvert.AAPIClient
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import java.nio.file.Path

/** What the EM qualification works with. */
class AppFactory(val logger: CommonLogger, val aapiClient: AAPIClient, val emDatabase: EmDatabase)

/** The EM installation folder, or null when there is none. */
fun emHomePath(): Path? = TODO("EM database access, its stand-in database, and the EM data extraction")
