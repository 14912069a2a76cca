/*
 * Runs EmDatabaseImpl against the PostgreSQL database named by the test.db.url system property,
 * and the seeded rows fix every expected value. Each query returns a result read with getOrThrow,
 * isLeft or leftOrNull, so failures come back as values. The time-out given to the constructor
 * bounds each query. The failure test builds its own instances, one with a missing database and
 * one with a one-second limit. The last test hands the shared instance to DataExtractor, which
 * combines database queries with files from an EM home folder.
 */
package com.zaldetra.ctmconvert.databaseCommon

import com.zaldetra.ctmconvert.CommonLoggerImpl
import com.zaldetra.ctmconvert.notSupportedJobTypesOnSaas
import com.zaldetra.ctmconvert.onemigrate.arguments.EmDatabaseArguments
import com.zaldetra.ctmconvert.onequalify.getDbConnection
import com.zaldetra.ctmconvert.qualify.databaseExtractor.DataExtractor
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import org.jetbrains.exposed.sql.Database
import java.net.URI
import java.nio.file.Paths
import java.sql.DriverManager
import java.time.LocalDate
import java.util.concurrent.TimeoutException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/** Runs on the EM database stand-in (stubs/emdb, created by .ci/run) at test.db.url. */
class EmDatabaseImplTest {
    private val url = System.getProperty("test.db.url")
    /**
     * JUnit creates a fresh instance of the class for each test, so each test gets its own
     * EmDatabaseImpl.
     */
    private val db = EmDatabaseImpl(Database.connect(url, user = "emuser", password = "empass"), 1.minutes)

    private fun arguments(name: String) = URI(url.removePrefix("jdbc:")).let { uri ->
        EmDatabaseArguments().apply {
            dbType = "PostgreSQL"; dbHost = uri.host; dbPort = uri.port.toString(); dbName = name; dbUser = "emuser"; dbPassword = "empass"
        }
    }

    @Test
    fun `getDbConnection connects with the database arguments and refuses a database that is not there`() {
        // The name is the URL's last path segment, so correct arguments yield the same URL back.
        assertEquals(url, getDbConnection(arguments(url.substringAfterLast('/'))).url)
        // For a missing database the test expects a thrown RuntimeException rather than a failed
        // result.
        assertFailsWith<RuntimeException> { getDbConnection(arguments("no_such_db")) }
    }

    @Test
    fun `servers and versions`() {
        // Each Server pairs a name with its platform string.
        assertEquals(listOf(Server("ctm-dev", "UNIX"), Server("ctm-prod", "UNIX"), Server("ctm-win", "WINDOWS")), db.getAllServers().getOrThrow())
        // CtmVersion pairs a server with its version, and the second entry is ctm-prod.
        assertEquals(CtmVersion("ctm-prod", "9.0.21.200"), db.getCtmVersion().getOrThrow()[1])
        assertEquals("Available", db.getServersAvailability().getOrThrow()[0].state)
        assertEquals("9.0.21.200", db.getEmVersion().getOrThrow())
    }

    @Test
    fun `jobs by type, with REST web services apart and the MSG variables`() {
        val counts = db.getJobsCountPerType("ctm-prod").getOrThrow()
        // REST web services are counted under WS-REST, apart from plain WS, so each appears with a
        // count of 1.
        assertTrue(("WS-REST" to 1L) in counts && ("WS" to 1L) in counts && ("BACKUP" to 2L) in counts)
        // The result holds one entry per job, so an application type repeats once for each of its
        // jobs.
        val unsupported = db.getUnsupportedJobApplicationTypes("ctm-prod", notSupportedJobTypesOnSaas).getOrThrow()
        assertEquals(listOf("MSG", "WS", "WS", "SAP_BO", "BACKUP", "BACKUP"), unsupported.map { it.applicationType })
        // isRest marks the WS job whose definition is REST, and only fin_rates_rest has it.
        assertEquals(listOf("fin_rates_rest"), unsupported.filter { it.isRest }.map { it.jobName })
        val msg = unsupported.first { it.applicationType == "MSG" }
        // MSG variables are keyed by the pair of table id and job id, which links each job to its
        // variables.
        assertTrue("%%MSG-REPLYQUEUE" to "FIN.REPLY" in db.getMsgJobVariables("ctm-prod").getOrThrow()[msg.tableId to msg.jobId]!!)
    }

    @Test
    fun `agents with their aliases and the most concurrent runs`() {
        // Only agents that have aliases are returned, so win-prod-01 is missing.
        val aliases = db.getAgentAliases("ctm-prod", listOf("lnx-prod-01", "win-prod-01")).getOrThrow()
        assertEquals(listOf(AgentInfo("lnx-prod-01", listOf("linux1-a", "linux1-b"))), aliases)
        // The agents without aliases are added back, so the concurrency query covers all three.
        val agents = aliases + AgentInfo("aix-prod-01", emptyList()) + AgentInfo("win-prod-01", emptyList())
        // The window is counted back from today, so the expected times are built from today as
        // well.
        val start = LocalDate.now().minusDays(7)
        val yesterday = LocalDate.now().minusDays(1)
        // The test expects no entry for win-prod-01, so an agent without a result is left out of
        // the list.
        assertEquals(
            listOf(AgentMaxConcurrentExecutions("lnx-prod-01", 4, yesterday.atTime(10, 25)), AgentMaxConcurrentExecutions("aix-prod-01", 2, yesterday.atTime(11, 10))),
            db.getConcurrentExecutionsOnAgents(agents, "ctm-prod", start, 7, 2).getOrThrow()
        )
        // The range runs from the first to the last run time in the window: nine o'clock three
        // days ago to 13:15 yesterday.
        assertEquals(LocalDate.now().minusDays(3).atTime(9, 0) to yesterday.atTime(13, 15), db.getRunInfoHistoryRange("ctm-prod", start, 7).getOrThrow())
    }

    @Test
    fun `users, roles, reports and view points`() {
        // The expected order is not alphabetical, so this assertion also pins the order of the
        // query's rows.
        assertEquals(listOf("emuser", "alice", "bob"), db.getUsers().getOrThrow())
        assertEquals(listOf("alice"), db.getUsersWithUserLevelAuthorizations().getOrThrow())
        assertEquals(listOf("EMAdmins", "Operators", "Viewers"), db.getRoles().getOrThrow())
        assertEquals(listOf("Daily Jobs", "Late Jobs"), db.getUserReports().getOrThrow().map { it.name })
        // Shared reports carry their owner and report type, and private view points carry their
        // owner.
        assertEquals(listOf(SharedUserReport("Shared Audit", "emuser", "AUDIT")), db.getSharedUserReports().getOrThrow())
        assertEquals(listOf(PrivateViewPoint("My Jobs", "bob")), db.getPrivateViewPoints().getOrThrow())
    }

    @Test
    fun `jobs with time zones`() {
        // The count covers every server, while the map and list below are per server.
        assertEquals(4L, db.jobsWithTimeZoneCount().getOrThrow())
        assertEquals(listOf(JobWithTimeZone("DEV_TESTS", "dev_build", "CET")), db.getTimeZoneForAllServers().getOrThrow()["ctm-dev"])
        assertEquals(listOf("EST", "JST"), db.getJobsWithTimeZone("ctm-prod").getOrThrow().map { it.timeZone })
    }

    @Test
    fun `NetBackup jobs`() {
        assertEquals(
            listOf(JobsWithApplicationType("BACKUP_NIGHTLY", "nbu_full"), JobsWithApplicationType("BACKUP_NIGHTLY", "nbu_incr")),
            db.getJobNamesByApplicationType("ctm-prod", "BACKUP").getOrThrow()
        )
        // A server with no such jobs gives an empty list, not a failure.
        assertEquals(emptyList(), db.getJobNamesByApplicationType("ctm-dev", "BACKUP").getOrThrow())
    }

    @Test
    fun `Automation API endpoints`() {
        assertEquals(listOf("localhost:18443"), db.getAapiEndpoints().getOrThrow())
    }

    @Test
    fun `a failed query is a Left, a query past the time-out a Left TimeoutException`() {
        // The path names a database that does not exist, and getUsers reports this as a Left
        // instead of throwing.
        val noDb = EmDatabaseImpl(Database.connect(url.substringBeforeLast('/') + "/no_such_db", user = "emuser", password = "empass"), 1.minutes)
        assertTrue(noDb.getUsers().isLeft())
        DriverManager.getConnection(url, "emuser", "empass").use { locker ->
            locker.autoCommit = false
            // An ACCESS EXCLUSIVE lock blocks even reads, so getRoles waits on EM_ROLES until the
            // one-second limit ends it with a TimeoutException.
            locker.createStatement().execute("LOCK TABLE EM_ROLES IN ACCESS EXCLUSIVE MODE")
            // db.connection() reuses the shared Database with a shorter time-out.
            assertIs<TimeoutException>(EmDatabaseImpl(db.connection(), 1.seconds).getRoles().leftOrNull()?.exception)
        }
    }

    @Test
    fun `extractDataForEmQualify reads the EM database and the EM home`() {
        // A relative path, resolved against the working directory of the test run.
        val emHome = Paths.get("../stubs/em-home/ctm_em")
        // The extractor gets a relative output folder and the kind of database from db.dbType().
        val data = DataExtractor(db, CommonLoggerImpl, Paths.get("data"), emHome, TargetHelixVersion.JULY_2026, db.dbType()).extractDataForEmQualify()
        assertEquals(3, data.serversList.getOrThrow().size)
        assertEquals("9.0.21.200", data.emVersion)
        // Only the key's prefix is checked.
        assertTrue(data.ctmKey!!.startsWith("STANDIN-CTM-KEY"))
        // The server order differs from getAllServers, so this pins the extractor's own order.
        assertEquals(listOf("ctm-prod", "ctm-dev", "ctm-win"), data.unsupportedJobTypes.getOrThrow().keys.toList())
        // The archive rules come back as a Left while the rest of the extraction still succeeds.
        assertTrue(data.archiveRules.isLeft())
    }
}
