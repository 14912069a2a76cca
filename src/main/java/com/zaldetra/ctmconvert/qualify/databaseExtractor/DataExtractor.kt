package com.zaldetra.ctmconvert.qualify.databaseExtractor

import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.databaseCommon.DatabaseConnection
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import java.nio.file.Path
import kotlin.time.Duration

private const val DB_ISSUE = "EM database access, its stand-in database, and the EM data extraction"

/** Extracts from the EM database what the EM qualification reads. */
class DataExtractor(
    private val emDatabase: EmDatabase,
    private val logger: CommonLogger,
    private val dataPath: Path,
    private val emHomePath: Path?,
    private val saasVersion: TargetHelixVersion,
    private val dbType: String
) {
    fun extractDataForEmQualify(): ExtractedData = TODO(DB_ISSUE)
}

/** Opens the EM database: from the given connection, or from the EM installation's settings. */
class DataBaseConnector(private val logger: CommonLogger, private val connection: DatabaseConnection?) {
    fun connectToEmDatabase(queryTimeOut: Duration): EmDatabase = TODO(DB_ISSUE)

    fun databaseConnection(): DatabaseConnection? = TODO(DB_ISSUE)
}

/** ctm_key.txt of the EM installation, or null when there is no EM installation folder. */
fun getCtmKeyPath(emTopDir: Path?): Path? = TODO(DB_ISSUE)
