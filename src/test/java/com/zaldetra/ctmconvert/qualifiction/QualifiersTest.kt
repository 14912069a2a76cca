/*
 * Unit-tests the qualifier classes and the agent helpers on in-memory data. Each qualifier
 * receives its inputs as Either values, with Left for a failed read and Right for data, and turns
 * them into summary rows or sheet rows. The agent tests share seven AgentDetails that cover
 * several OS families, one host with two agents and one unavailable agent. The last test checks
 * how rank orders the summary sheet and what happens to a configuration without a rank.
 */
package com.zaldetra.ctmconvert.qualifiction

import arrow.core.Either
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.ApplicationTypeTestConfigurationHelix
import com.zaldetra.ctmconvert.FoldersThatFailedToExtractConfigurationHelix
import com.zaldetra.ctmconvert.LinuxAndAixAgentsHelixQualificationConfiguration
import com.zaldetra.ctmconvert.VariableLibmemsymTestConfigurationHelix
import com.zaldetra.ctmconvert.aixSupportedOses
import com.zaldetra.ctmconvert.databaseCommon.AgentInfo
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseImpl
import com.zaldetra.ctmconvert.databaseCommon.JobWithNodeId
import com.zaldetra.ctmconvert.linuxSupportedOses
import com.zaldetra.ctmconvert.qualifiction.qualifiers.VariableLibmemsymQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.AgentsQualifierUtils
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.AgentsResult
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.LinuxAndAixAgentsQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.UnsupportedOsAgentsQualifier
import com.zaldetra.ctmconvert.qualifiction.qualifiers.agents.UnsupportedOsReleasesAgentsQualifier
import com.zaldetra.ctmconvert.qualify.excelUtils.summarySheet
import com.zaldetra.ctmconvert.qualifyUtils.QualificationTestConfiguration
import com.zaldetra.ctmconvert.qualifyUtils.TestStatus
import com.zaldetra.ctmconvert.qualifyUtils.toQualificationSummary
import io.swagger.client.model.AgentDetails
import io.swagger.client.model.HostGroupData
import org.jetbrains.exposed.sql.Database
import java.sql.SQLException
import java.util.concurrent.TimeoutException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.minutes

class QualifiersTest {
    // The agent qualifiers hold the EM database but read only what they are given
    private val emDatabase = EmDatabaseImpl(Database.connect(System.getProperty("test.db.url"), user = "emuser", password = "empass"), 1.minutes)

    /**
     * status defaults to Available, so only the agent given another status counts as unavailable.
     */
    private fun agent(id: String, host: String, os: String, status: String = "Available") =
        AgentDetails().apply { nodeId = id; hostName = host; operatingSystem = os; this.status = status }

    /**
     * host1 carries two agents, so the four qualified agents span three hosts.
     */
    private val agents = listOf(
        agent("lnx", "host1", "Linux-x86_64 Red Hat Enterprise Linux 9.2"), agent("lnx2", "host1", "Linux-x86_64 Red Hat Enterprise Linux 9.2"),
        agent("old", "host2", "Linux-x86_64 CentOS 6.10"), agent("aix", "host3", "AIX 7.3"), agent("win", "host4", "Windows Server 2012 R2"),
        agent("sol", "host5", "SunOS 5.11"), agent("down", "host6", "Linux-x86_64 Red Hat Enterprise Linux 9.2", "Unavailable")
    )

    @Test
    fun `a test passes, asks for manual actions, or says its data could not be read or timed out`() {
        // Builds a VariableLibmemsymQualifier for server ctm1 and returns its only summary row.
        fun libmemsym(values: Either<DataBaseFailure, List<String>>) = VariableLibmemsymQualifier(values, "ctm1").toSummaryExcelRows().single()
        // With no files the result is Pass with count 0. With two files it is Manual actions with
        // count 2, the size of the list.
        assertEquals(TestStatus.Pass to "0", libmemsym(Either.Right(emptyList())).let { it.status to it.count })
        assertEquals(TestStatus.Manual_actions to "2", libmemsym(Either.Right(listOf("/a.var", "/b.var"))).let { it.status to it.count })
        // A failed read gives a generic message and N/A as the count. The recommendation depends
        // on the cause: a SQLException mentions contact, and a TimeoutException names
        // databaseTransactionTimeOut.
        val failed = libmemsym(Either.Left(DataBaseFailure(SQLException("gone"))))
        assertEquals(listOf("Unable to retrieve the data", "N/A"), listOf(failed.message, failed.count))
        assertTrue("contact" in failed.recommendation)
        assertTrue("databaseTransactionTimeOut" in libmemsym(Either.Left(DataBaseFailure(TimeoutException()))).recommendation)
        // An agent test whose agents the Automation API did not give
        val noAgents = LinuxAndAixAgentsQualifier("ctm1", emDatabase, Either.Left(ApiFailure(null, "down")), Either.Right(emptyList()),
            Either.Right(emptyList()), Either.Right(emptyList())).toSummaryExcelRows().single()
        // A Left for the agent details alone gives Manual actions with this message, even though
        // the other three inputs are Right.
        assertEquals(TestStatus.Manual_actions to "Unable to retrieve agent details.", noAgents.status to noAgents.message)
    }

    @Test
    fun `available agents are sorted by operating system family and release, hosts counted once`() {
        // The supported OSes here are the Linux and AIX lists together.
        val utils = AgentsQualifierUtils(agents, LinuxAndAixAgentsHelixQualificationConfiguration(), linuxSupportedOses + aixSupportedOses, Either.Right(emptyList()))
        val results = utils.getAgentsResults()
        // Qualified are the four available agents on Linux or AIX. Windows and SunOS are
        // unqualified. The unavailable agent "down" is in neither list.
        assertEquals(listOf("lnx", "lnx2", "old", "aix"), results.qualifiedAgents.map { it.agentName })
        assertEquals(listOf("win", "sol"), results.unQualifiedAgents.map { it.agentName })
        // lnx and lnx2 share host1, so the count is 3, not 4.
        assertEquals(3, utils.getUniqueHostnameCount(results.qualifiedAgents))
        // old (CentOS 6.10) and win (Windows Server 2012 R2) are flagged by release. The Red Hat
        // 9.2 and AIX 7.3 agents are not.
        assertEquals(listOf("old", "win"), utils.getAgentsOnUnsupportedOsRelease().map { it.agentName })
        assertEquals(listOf("down"), utils.getUnavailableAgents().map { it.agentName })
        val releases = UnsupportedOsReleasesAgentsQualifier("ctm1", Either.Right(agents), emDatabase, Either.Right(emptyList()), Either.Right(emptyList()), Either.Right(emptyList()))
        // One row per OS family with its count: Linux 1 and Windows 1.
        assertEquals(listOf("Control-M Agents on Unsupported Linux Release" to "1", "Control-M Agents on Unsupported Windows Release" to "1"),
            releases.toSummaryExcelRows().map { it.description to it.count })
        val incompatible = UnsupportedOsAgentsQualifier("ctm1", Either.Right(agents), emDatabase, Either.Right(emptyList()), Either.Right(emptyList()), Either.Right(emptyList()))
        // The incompatible-OS sheet lists only sol. win is reported among the unsupported releases
        // instead.
        assertEquals(listOf("sol"), incompatible.toSheetData().single().rows.map { it[0] })
    }

    @Test
    fun `jobs belong to an agent by its node id, a host group holding it, or its aliases`() {
        fun job(name: String, node: String, type: String, sub: String) = JobWithNodeId("F", name, node, type, "APP-$type", sub)
        val jobs = listOf(job("a", "lnx", "OS", "EXTRACT"), job("b", "HG", "FILE_TRANS", "LOAD"), job("c", "lnx-b", "SAP", "COPY"),
            job("d", "other", "OS", "X"), job("e", "HG", "MSG", "NOTIFY"))
        val hostGroups = Either.Right(listOf(HostGroupData().apply { hostgroup = "HG"; this.agents = listOf("lnx", "win") }))
        // For agent lnx, job a matches by node id, and b and e run on host group HG, which holds
        // lnx. c's node lnx-b is not linked to lnx in this call, and d runs elsewhere. The issue
        // fills "%s: %s." with the kind and the name, which gives "Agent: lnx.".
        assertEquals(listOf("a" to "Agent: lnx.", "b" to "Host Group: HG.", "e" to "Host Group: HG."),
            AgentsQualifierUtils.getJobsThatRunInAgentOrHostGroup(jobs, hostGroups.value, "lnx", "%s: %s.").map { it.jobName to it.issue })
        // OS jobs need no plug-in, job types that SaaS lacks none to install
        assertEquals("File Transfer", AgentsQualifierUtils.pluginsToInstall("lnx", jobs, hostGroups))
        // AgentInfo links lnx to the alias lnx-b, so job c now counts for lnx.
        val utils = AgentsQualifierUtils(agents, LinuxAndAixAgentsHelixQualificationConfiguration(), linuxSupportedOses, Either.Right(listOf(AgentInfo("lnx", listOf("lnx-b")))))
        // The row holds the name, host, family and 4 jobs (a, b, e, then c through the alias). It
        // then lists applications and sub-applications in that same job order, then the plug-ins.
        assertEquals(listOf("lnx", "host1", "Linux", "4", "APP-OS, APP-FILE_TRANS, APP-MSG, APP-SAP", "EXTRACT, LOAD, NOTIFY, COPY", "File Transfer"),
            utils.createHelixAgentsToInstallSheet(listOf(AgentsResult("lnx", "Linux")), jobs, hostGroups).rows.single())
    }

    @Test
    fun `the summary lists the highest rank first and a test missing from the order has no rank`() {
        // A higher rank is listed earlier. Job Types ranks above LIBMEMSYM Variables, which ranks
        // above Folders That Failed to Extract.
        assertTrue(ApplicationTypeTestConfigurationHelix().rank > VariableLibmemsymTestConfigurationHelix().rank)
        assertTrue(VariableLibmemsymTestConfigurationHelix().rank > FoldersThatFailedToExtractConfigurationHelix().rank)
        // The rows are built in a different order from their ranks, and summarySheet reorders
        // them.
        val rows = listOf(FoldersThatFailedToExtractConfigurationHelix(), ApplicationTypeTestConfigurationHelix(), VariableLibmemsymTestConfigurationHelix())
            .map { it.toQualificationSummary(TestStatus.Pass, 0) }
        assertEquals(listOf("Job Types", "LIBMEMSYM Variables", "Folders That Failed to Extract"), summarySheet(rows).rows.map { it[0] })
        // A configuration that has no entry in the rank order makes rank throw
        // IllegalStateException when it is read.
        val unknown = object : QualificationTestConfiguration {
            override val description = ""; override val resultMessage = ""; override val passedMessage = ""
            override val recommendation = ""; override val jobNotQualifiedMessage = ""
        }
        assertFailsWith<IllegalStateException> { unknown.rank }
    }
}
