/*
 * Collects everything the Control-M/EM qualification reads into one ExtractedData, and opens the
 * EM database it reads from. extractDataForEmQualify first reads the SaaS parameter configuration
 * from configuration.json under dataPath, then queries emDatabase once per field.
 * DataBaseConnector prefers a connection it was given and otherwise builds one from the EM
 * installation's settings. getCtmKeyPath places ctm_key.txt under the installation's data folder.
 */
package com.zaldetra.ctmconvert.qualify.databaseExtractor

import arrow.core.Either
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.CommonLogger
import com.zaldetra.ctmconvert.Context
import com.zaldetra.ctmconvert.databaseCommon.DatabaseConnection
import com.zaldetra.ctmconvert.databaseCommon.EmDatabase
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseImpl
import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseParameters
import com.zaldetra.ctmconvert.databaseCommon.buildConnection
import com.zaldetra.ctmconvert.getNotSupportedJobTypesOnSaas
import com.zaldetra.ctmconvert.parseConfiguration
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import java.nio.file.Files
import java.nio.file.Path
import kotlin.time.Duration

/** Extracts from the EM database what the EM qualification reads. */
class DataExtractor(
    private val emDatabase: EmDatabase,
    private val logger: CommonLogger,
    private val dataPath: Path,
    private val emHomePath: Path?,
    private val saasVersion: TargetHelixVersion,
    private val dbType: String
) {
    /**
     * Inside with(emDatabase), each unqualified get call goes to emDatabase, and the fields are
     * queried in the order written. A missing configuration.json makes Files.readString throw
     * before any query runs.
     */
    fun extractDataForEmQualify(): ExtractedData = with(emDatabase) {
        logger.info("Extracting the Control-M/EM data from the $dbType database for SaaS $saasVersion")
        // The parameters that SaaS accepts, less those already set to a SaaS default value
        val saasParameters = parseConfiguration(Files.readString(dataPath.resolve("configuration.json"))).parametersSupportedBySaaS.parameters
        // Read once and stored twice: whole in allParameter and filtered in allParamsFilteredList.
        val allParameters = getAllParameters()
        // Only a readable key file is kept, so ctmKey is null rather than an exception when the
        // file is absent or unreadable, or when there is no EM home.
        val ctmKeyPath = getCtmKeyPath(emHomePath)?.takeIf { Files.isReadable(it) }
        // A parameter survives allParamsFilteredList only when the configuration names it and its
        // value is not among that entry's SaaS defaults. For example, with an entry for P whose
        // defaults are A and B, P=A is dropped, P=C is kept, and a parameter the configuration
        // does not name is dropped. A failed EM version read becomes null, and archiveRules is
        // always a failure since those rules come from the Automation API.
        ExtractedData(
            serversList = getAllServers(),
            emVersion = getEmVersion().getOrNull(),
            dailyJobExecutionsAllServers = getDailyJobExecutionsForAllServers(),
            dailyJobOrderingAllServers = getDailyJobOrderingForAllServers(),
            jobsOrFolderWithTimeZone = getTimeZoneForAllServers(),
            jobsWithTimeZoneCount = jobsWithTimeZoneCount(),
            emDefUsages = getEmdefUsage(),
            mfteStatus = getMfteUsage(),
            workflowInsightsStatus = getWorkflowInsightsUsage(),
            workloadArchiveStatus = getWorkloadArchivingUsage(),
            aapiUsages = getAAPIUsage(),
            users = getUsers(),
            roles = getRoles(),
            emInstallHostName = getEmInstallHostName(),
            userReport = getUserReports(),
            userSharedReport = getSharedUserReports(),
            publicViewPoints = getPublicViewPoints(),
            privateViewPoints = getPrivateViewPoints(),
            nameAndValue = getNameValue(),
            snmpSystemParameter = getSNMPAlarmParameters(),
            promotionRules = getPromotionRules(),
            notCheckedInWorkspaces = getNotCheckedInWorkspaces(),
            serversAvailability = getServersAvailability(),
            selfServiceDefinitions = getSelfServiceDefinitions(),
            selfServiceRules = getSelfServiceRules(),
            unsupportedJobTypes = getUnsupportedJobApplicationTypesFromAllServers(getNotSupportedJobTypesOnSaas()),
            emHomePath = emHomePath,
            ctmKey = ctmKeyPath?.let { Files.readString(it).trim() },
            ctmVersion = getCtmVersion(),
            periodicStats = getPeriodicStats(),
            sendAlarmToScript = getSendAlarmToScript(),
            parameterDescription = "Control-M/Server parameters that SaaS supports, set to a value other than its SaaS default",
            allParamsFilteredList = allParameters.map { parameters ->
                parameters.filter { p -> saasParameters.any { it.name == p.name && p.value !in it.defaultSaasValues } }
            },
            allParameter = allParameters,
            nonZosServers = getNonZosServers(),
            serversFromMngServerTable = getServersFromMngServerTable(),
            dbType = dbType,
            globalEvents = getGlobalEvents(),
            usersWithUserLevelAuthorization = getUsersWithUserLevelAuthorizations(),
            keepActiveForeverJobs = keepActiveForeverJobs(onlyNonCyclicJobs = true),
            archiveRules = Either.Left(ApiFailure(null, "The archive rules are read through the Automation API, not the EM database")),
            isWorkLoadChangeManagementEnabled = isWorkLoadChangeManagementEnabled()
        )
    }
}

/** Opens the EM database: from the given connection, or from the EM installation's settings. */
class DataBaseConnector(private val logger: CommonLogger, private val connection: DatabaseConnection?) {
    /**
     * The given connection wins; without it, the settings of the EM installation are used. When
     * neither exists, error throws an IllegalStateException telling the user to give the database
     * arguments.
     */
    fun connectToEmDatabase(queryTimeOut: Duration): EmDatabase {
        val conn = connection ?: databaseConnection() ?: error("No EM database connection: give the database arguments")
        logger.info("Connecting to the EM database $conn")
        // The query timeout is passed to EmDatabaseImpl together with the opened connection.
        return EmDatabaseImpl(conn.connect(), queryTimeOut)
    }

    /** The connection that DBU_params.dat of the EM installation describes (it holds no password), or null without it. */
    fun databaseConnection(): DatabaseConnection? =
        if (!Files.isRegularFile(Context.dbParamsPath(Context.isWindows, Context.emHome))) null
        else Context.dbProperties.let { buildConnection(EmDatabaseParameters(it.user, "", it.dbName, it.host, it.port, it.type)) }
}

/** ctm_key.txt of the EM installation, or null when there is no EM installation folder. */
fun getCtmKeyPath(emTopDir: Path?): Path? = emTopDir?.resolve("data")?.resolve("ctm_key.txt")
