/*
 * Tests the Show and Diff commands on a small tar.gz package built in the temporary folder.
 * smallPackage lays out metadata.txt and a servers folder. In it, ctm-prod holds two host groups
 * and one resource, and ctm-lab is empty; both are then packed. Each command runs inside
 * withConsole, which returns its status and the captured console text. row then looks for the
 * expected table line in that text.
 */
package com.zaldetra.ctmconvert.onemigrate

import com.zaldetra.ctmconvert.StandIn
import com.zaldetra.ctmconvert.onemigrate.commands.Diff
import com.zaldetra.ctmconvert.onemigrate.commands.Show
import com.zaldetra.ctmconvert.withConsole
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class ShowDiffTest {
    @TempDir
    lateinit var dir: Path

    /** A package with metadata, ctm-prod (two host groups, one resource) and an empty ctm-lab. */
    private fun smallPackage(): String {
        val content = dir.resolve("content")
        // The content folder does not exist yet, so metadata.txt's parent is created first. The
        // server folders below create their own parents through createDirectories.
        content.resolve("metadata.txt").also { it.parent.createDirectories() }.writeText("Tool Version  2026.12.01.10.00\nEM Version    9.0.21.200")
        val prod = content.resolve("servers/ctm-prod").createDirectories()
        prod.resolve("hostgroups.json").writeText("""[{"hostgroup": "HG1"}, {"hostgroup": "HG2"}]""")
        prod.resolve("resources.json").writeText("""[{"name": "DB_CONN", "max": 5}]""")
        content.resolve("servers/ctm-lab").createDirectories()
        // Only metadata.txt and the servers folder go into the archive, each given as a path under
        // content.
        return packTarGz(listOf(content.resolve("metadata.txt"), content.resolve("servers")), dir.resolve("ctm-package.tar.gz")).toString()
    }

    /** The table row of the text that starts with the cells, spaces of the padding left out. */
    private fun row(console: String, vararg cells: String) =
        console.lines().map { it.replace(Regex("\u001b\\[[0-9;]*m"), "").split("|").map(String::trim) }
            .first { it.drop(1).take(cells.size) == cells.toList() }

    @Test
    fun `show prints the metadata and what import would deploy per server`() {
        // row strips ANSI colour codes, splits each line on "|" and trims the cells. It drops the
        // text before the first bar and compares the next cells. For example, "| ctm-prod | Host
        // Groups | 2 |" gives ["", "ctm-prod", "Host Groups", "2", ""], and its cells 1 to 3
        // match. first throws NoSuchElementException when no line matches, so each row call is
        // itself an assertion.
        val (status, console) = withConsole { Show.show(arrayOf("-a", smallPackage())) }
        assertEquals(0, status)
        row(console, "EM Version", "9.0.21.200")
        row(console, "ctm-prod", "Host Groups", "2")
        row(console, "ctm-prod", "Resources", "1")
        row(console, "ctm-lab", "Empty Server Folder", "Yes")

        // A package path that does not exist ends with 1, and the message names the missing file.
        val (missing, missingConsole) = withConsole { Show.show(arrayOf("-a", dir.resolve("none.tar.gz").toString())) }
        assertEquals(1, missing)
        assertContains(missingConsole, "none.tar.gz")
    }

    @Test
    fun `diff splits the package's servers by the tenant's, a short host name takes -aapi, and a refused token ends with 1`() {
        StandIn("saas-seed.json").use { saas ->
            val (status, console) = withConsole { Diff.diff(arrayOf("-a", smallPackage(), "-e", saas.saasEndpoint, "-t", "saas-token")) }
            // ctm-prod, which has content, and the empty ctm-lab are reported under different
            // labels.
            assertEquals(0, status)
            row(console, "ctm-prod", "Migrates to SaaS")
            row(console, "ctm-lab", "Remains Self-Hosted")
            assertEquals(0, Diff.diff(arrayOf("-a", smallPackage(), "-e", "http://tenant:${saas.port}", "-t", "saas-token")))
            // A token the tenant refuses makes diff end with 1.
            assertEquals(1, Diff.diff(arrayOf("-a", smallPackage(), "-e", saas.saasEndpoint, "-t", "wrong")))
        }
    }
}
