/*
 * Runs both configuration writers into temporary folders and reads each configuration.json back
 * with the tool's own parser. The tool writer takes a folder and a target version. The
 * qualification writer takes only a folder, and the test expects it to choose the current SaaS
 * version, one thread and a five-minute batch setting. checkNewVersion must then report nothing
 * through error, because the Printer used here throws on any error.
 */
package com.zaldetra.ctmconvert.configuration

import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.parseConfiguration
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import com.zaldetra.ctmconvert.qualifyUtils.checkNewVersion
import com.zaldetra.ctmconvert.qualifyUtils.currentSaasVersion
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.minutes
import org.junit.jupiter.api.io.TempDir

class ConfigurationWriterTest {
    /** Fails the test when the tool would report its version as outdated or unreadable. */
    private val noErrors = object : Printer {
        override fun print(message: String) = Unit
        override fun error(message: String) = throw AssertionError(message)
        override fun printProgressBar(message: String) = Unit
        override fun printWithoutTimestamp(message: String) = Unit
    }

    @Test
    fun `both writers write a configuration that the tool reads back`(@TempDir tool: Path, @TempDir qualification: Path) {
        // Calls the writer of this package with the folder and the enum name of the target
        // version.
        main(arrayOf(tool.toString(), "APRIL_2026"))
        val toolConfiguration = parseConfiguration(Files.readString(tool.resolve("configuration.json")))
        assertEquals(TargetHelixVersion.APRIL_2026, toolConfiguration.targetSaasVersion)
        checkNewVersion(toolConfiguration.version, noErrors)

        // The qualification tool's writer is one of several mains of its package, so it is called by its class.
        Class.forName("com.zaldetra.ctmconvert.onequalify.ConfigurationQualificationWriterKt")
            .getMethod("main", Array<String>::class.java)
            .invoke(null, arrayOf(qualification.toString()))
        val qualificationConfiguration = parseConfiguration(Files.readString(qualification.resolve("configuration.json")))
        assertEquals(currentSaasVersion, qualificationConfiguration.targetSaasVersion)
        assertEquals(1, qualificationConfiguration.maxThreads)
        // The batch setting holds a Duration, not a count.
        assertEquals(5.minutes, qualificationConfiguration.folderCommitBatchSize)
        checkNewVersion(qualificationConfiguration.version, noErrors)
    }
}
