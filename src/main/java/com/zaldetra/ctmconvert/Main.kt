package com.zaldetra.ctmconvert

import org.jetbrains.exposed.sql.Database

/**
 * Qualifies one Control-M/Server and writes its report.
 */
class Main(private val configuration: Configuration) {
    fun startQualification(database: Database, serverName: String, arguments: Arguments): Int =
        TODO("Control-M/Server qualification and the export-server command (J4, and the per-server part of J2)")
}
