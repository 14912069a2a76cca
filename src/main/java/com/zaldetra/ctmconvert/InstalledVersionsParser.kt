/*
 * Finds the newest EM version listed in the installation's installed-versions.txt.
 */
package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.qualify.factory.emHomePath
import org.apache.maven.artifact.versioning.DefaultArtifactVersion
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/** Reads installed-versions.txt of the EM installation: one installed version (e.g. 9.0.21.200) a line. */
class InstalledVersionsParser {
    /**
     * With no EM home, the file is looked up in the working directory.
     */
    fun installedVersionsFilePath(): Path = (emHomePath() ?: Paths.get("")).resolve("installed-versions.txt")

    fun newestInstalledEMVersion(): String? = installedVersionsFilePath().takeIf { Files.isReadable(it) }
        ?.let { Files.readAllLines(it) }
        ?.mapNotNull { Regex("""\d+(\.\d+){2,}""").find(it)?.value }
        ?.maxByOrNull { DefaultArtifactVersion(it) }
}
