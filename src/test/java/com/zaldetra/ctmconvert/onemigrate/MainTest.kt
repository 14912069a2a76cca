/*
 * Checks the exit status and console text of the tool's entry point for four cases: no arguments,
 * --help, a version flag and an unknown command. Each case runs in a separate JVM through runTool,
 * so an exit call in the tool ends only the child process and not the test run.
 */
package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.readConfiguration
import java.nio.file.Paths
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals

class MainTest {
    /** Runs the tool's main in its own JVM from the tool's home folder: the exit status and the output. */
    private fun runTool(vararg args: String): Pair<Int, String> {
        val java = Paths.get(System.getProperty("java.home"), "bin", "java").toString()
        // Surefire sets surefire.test.class.path when it forks tests. Outside Surefire, this JVM's
        // java.class.path is used, so the child still loads the same classes.
        val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
        val process = ProcessBuilder(listOf(java, "-cp", classPath, "com.zaldetra.ctmconvert.onemigrate.MainKt") + args)
            .redirectErrorStream(true)
            .start()
        // Error output is merged into this stream, and all of it is read before waitFor. Waiting
        // first could block the child once it fills the pipe buffer.
        val output = process.inputStream.bufferedReader().readText()
        return process.waitFor() to output
    }

    @Test
    fun `help, version and unknown command end with their status`() {
        // No arguments print the usage but still end with 1, while --help ends with 0.
        val (noArgsStatus, noArgsOutput) = runTool()
        assertEquals(1, noArgsStatus)
        assertContains(noArgsOutput, "Command Usage")
        assertContains(noArgsOutput, "workload-archive report")

        val (helpStatus, helpOutput) = runTool("--help")
        assertEquals(0, helpStatus)
        assertContains(helpOutput, "Shows the contents of an exported Control-M Self-Hosted data file")

        val (versionStatus, versionOutput) = runTool("qualify", "-V")
        assertEquals(0, versionStatus)
        assertContains(versionOutput, "The Control-M SaaS Migration tool version")
        // The printed version must equal the version that readConfiguration returns in this JVM.
        assertContains(versionOutput, readConfiguration().version)

        val (unknownStatus, unknownOutput) = runTool("bogus")
        assertEquals(1, unknownStatus)
        assertContains(unknownOutput, "Unknown command - bogus")
        assertContains(unknownOutput, "Command Usage")
    }
}
