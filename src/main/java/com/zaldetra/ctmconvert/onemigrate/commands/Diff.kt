/*
 * Compares the Control-M/Servers in an exported package with the servers the SaaS tenant reports.
 * For each package server, it prints whether the server migrates or stays self-hosted. The package
 * is unpacked before the tenant login, and handleExceptions wraps the whole run.
 */
package com.zaldetra.ctmconvert.onemigrate.commands

import com.zaldetra.ctmconvert.onemigrate.arguments.ArgumentsDiff
import com.zaldetra.ctmconvert.onemigrate.compositePrinter
import com.zaldetra.ctmconvert.onemigrate.getAapiSaasClient
import com.zaldetra.ctmconvert.onemigrate.handleExceptions
import com.zaldetra.ctmconvert.onemigrate.helpDiff
import com.zaldetra.ctmconvert.onemigrate.printHelp
import com.zaldetra.ctmconvert.onemigrate.printHelpTable
import com.zaldetra.ctmconvert.onemigrate.unpackTarGz
import java.nio.file.Paths
import kotlin.io.path.exists
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.time.Duration.Companion.minutes

class Diff {
    companion object {
        /** Prints which Control-M/Servers of a package migrate to SaaS and which stay self-hosted. */
        fun diff(args: Array<String>): Int =
            handleExceptions {
                printHelp(args, ::helpDiff)
                val arguments = ArgumentsDiff.parse(args, compositePrinter)
                // A package with no servers directory gives an empty list, so the table then has
                // no rows.
                val servers = unpackTarGz(Paths.get(arguments.packagePath), Paths.get("tmp").resolve("package-diff"))
                    .resolve("servers").let { if (it.exists()) it.listDirectoryEntries().map { s -> s.name }.sorted() else emptyList() }
                val (client, saasServers) = getAapiSaasClient(5.minutes, arguments.apiEndpoint, arguments.apiToken)
                // Status 1 when no client was created; no table is printed.
                if (client == null) return@handleExceptions 1
                val onSaas = saasServers.map { it.name }
                // Matching is by exact name. With package servers a and b against tenant server b,
                // a shows Remains Self-Hosted and b shows Migrates to SaaS.
                printHelpTable(
                    "Control-M/Servers of the package",
                    servers.map { listOf(it, if (it in onSaas) "Migrates to SaaS" else "Remains Self-Hosted") },
                    listOf("Control-M/Server", "After the migration")
                )
                0
            }
    }
}
