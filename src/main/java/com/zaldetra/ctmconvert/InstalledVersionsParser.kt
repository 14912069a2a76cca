package com.zaldetra.ctmconvert

import java.nio.file.Path

private const val DB_ISSUE = "EM database access, its stand-in database, and the EM data extraction"

/** Reads installed-versions.txt of the EM installation. */
class InstalledVersionsParser {
    fun installedVersionsFilePath(): Path = TODO(DB_ISSUE)

    fun newestInstalledEMVersion(): String? = TODO(DB_ISSUE)
}
