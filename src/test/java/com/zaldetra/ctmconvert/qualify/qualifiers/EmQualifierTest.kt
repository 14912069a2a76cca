/*
 * Runs each EM qualifier on data extracted once from a live database and checks the status in the
 * summary row it reports. The connection uses the JDBC URL in the test.db.url system property and
 * is made while the class is constructed, so a missing property or an unreachable database fails
 * the test before any assertion. Each failing case works on a data class copy with one field
 * replaced, which leaves the shared data as it was for later assertions.
 */
package com.zaldetra.ctmconvert.qualify.qualifiers

import arrow.core.Either
import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseImpl
import com.zaldetra.ctmconvert.databaseCommon.NameAndValue
import com.zaldetra.ctmconvert.qualify.databaseExtractor.DataExtractor
import com.zaldetra.ctmconvert.qualify.databaseExtractor.ExtractedData
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus.Incompatibility_found
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus.Pass
import com.zaldetra.ctmconvert.qualifyUtils.currentSaasVersion
import java.nio.file.Paths
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.minutes
import org.jetbrains.exposed.sql.Database

/** The EM qualifiers on the data extracted from the EM database stand-in, as it is and with one value changed. */
class EmQualifierTest {
    private val data = DataExtractor(
        EmDatabaseImpl(Database.connect(System.getProperty("test.db.url"), user = "emuser", password = "empass"), 1.minutes),
        CommonLoggerImpl, Paths.get("data"), Paths.get("../stubs/em-home/ctm_em"), currentSaasVersion, "PostgreSQL"
    ).extractDataForEmQualify()

    /**
     * Calls qualifyServer when a server name is given and qualify otherwise. single() throws
     * unless the qualifier produced exactly one summary row.
     */
    private fun EmQualifier.status(data: ExtractedData, server: String? = null): TestStatus {
        if (server == null) qualify(data) else qualifyServer(data, server)
        return toSummaryExcelRows().single().status
    }

    @Test
    fun `the stand-in EM passes, each changed value fails its qualifier`() {
        assertEquals(Pass, EmVersionQualifier().status(data))
        assertEquals(Incompatibility_found, EmVersionQualifier().status(data.copy(emVersion = "9.0.19.200")))
        assertEquals(Pass, CtmKeyQualifier().status(data))
        assertEquals(Incompatibility_found, CtmKeyQualifier().status(data.copy(ctmKey = null)))
        assertEquals(Pass, CJKUseQualifier().status(data))
        // This row is read by hand rather than through status because its count is checked too:
        // one of the two role names has CJK characters, so the count is "1".
        val cjk = CJKUseQualifier().apply { qualify(data.copy(roles = Either.Right(listOf("Operators", "運用チーム")))) }.toSummaryExcelRows().single()
        assertEquals(Incompatibility_found to "1", cjk.status to cjk.count)
        // 4 jobs of the stand-in have a time zone
        assertEquals(Incompatibility_found, TimeZoneManagedFlagQualifierV22().status(data))
        // Replacing the name-value list with TIME_ZONE_MANAGED set to 1 turns the same time-zoned
        // jobs into a pass.
        assertEquals(Pass, TimeZoneManagedFlagQualifierV22().status(data.copy(nameAndValue = Either.Right(listOf(NameAndValue("TIME_ZONE_MANAGED", "1"))))))
        assertEquals(Pass, ServerNameQualifier().status(data, "ctm-prod"))
        assertEquals(Incompatibility_found, ServerNameQualifier().status(data, "9ctm prod"))
        assertEquals(Pass, ServerOsQualifier().status(data, "ctm-prod"))
        assertEquals(Incompatibility_found, ServerOsQualifier().status(data, "ctm-win"))
    }
}
