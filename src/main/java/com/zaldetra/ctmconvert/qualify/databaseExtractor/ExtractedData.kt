/*
 * Groups many separately obtained results into one immutable value, so code that needs them can
 * read fields instead of running each query again. The type holds no logic. Being a Kotlin data
 * class, it only supplies equals, hashCode, toString, copy and componentN over its constructor
 * properties. Most fields wrap their value in an arrow Either whose left side is a
 * DataBaseFailure. A failed lookup is therefore kept as a value beside the successful ones, and
 * construction does not depend on every query succeeding. Consumers must fold or match each field
 * separately.
 */
package com.zaldetra.ctmconvert.qualify.databaseExtractor

import arrow.core.Either
import com.zaldetra.ctmconvert.ApiFailure
import com.zaldetra.ctmconvert.ArchiveRules
import com.zaldetra.ctmconvert.databaseCommon.ApplicationType
import com.zaldetra.ctmconvert.databaseCommon.CtmVersion
import com.zaldetra.ctmconvert.databaseCommon.DailyCount
import com.zaldetra.ctmconvert.databaseCommon.DataBaseFailure
import com.zaldetra.ctmconvert.databaseCommon.GlobalEvent
import com.zaldetra.ctmconvert.databaseCommon.Job
import com.zaldetra.ctmconvert.databaseCommon.JobWithTimeZone
import com.zaldetra.ctmconvert.databaseCommon.NameAndValue
import com.zaldetra.ctmconvert.databaseCommon.Parameter
import com.zaldetra.ctmconvert.databaseCommon.PrivateViewPoint
import com.zaldetra.ctmconvert.databaseCommon.PublicViewPoint
import com.zaldetra.ctmconvert.databaseCommon.SNMPAlarmParameters
import com.zaldetra.ctmconvert.databaseCommon.Server
import com.zaldetra.ctmconvert.databaseCommon.ServerAvailability
import com.zaldetra.ctmconvert.databaseCommon.ServersOs
import com.zaldetra.ctmconvert.databaseCommon.SharedUserReport
import com.zaldetra.ctmconvert.databaseCommon.Usage
import com.zaldetra.ctmconvert.databaseCommon.UserReport
import com.zaldetra.ctmconvert.databaseCommon.Workspace
import java.nio.file.Path

/**
 * Failure handling is not uniform across the fields. archiveRules carries an ApiFailure on its
 * left side instead of a DataBaseFailure, so shared handling for database failures cannot take it
 * unchanged. mfteStatus, workflowInsightsStatus, workloadArchiveStatus and emInstallHostName nest
 * an Either<*, *> inside the outer one. After unwrapping the outer Right, a reader must still
 * check the inner side and cast its star-projected value. emVersion, emHomePath and ctmKey are
 * nullable and unwrapped, so a missing value shows only as null, with no failure attached.
 * parameterDescription and dbType are non-null Strings that must be supplied on construction.
 */
data class ExtractedData(
    val serversList: Either<DataBaseFailure, List<Server>>,
    val emVersion: String?,
    val dailyJobExecutionsAllServers: Either<DataBaseFailure, Map<String, List<DailyCount>>>,
    val dailyJobOrderingAllServers: Either<DataBaseFailure, Map<String, List<DailyCount>>>,
    val jobsOrFolderWithTimeZone: Either<DataBaseFailure, Map<String, List<JobWithTimeZone>>>,
    val jobsWithTimeZoneCount: Either<DataBaseFailure, Long>,
    val emDefUsages: Either<DataBaseFailure, List<Usage>>,
    val mfteStatus: Either<DataBaseFailure, Either<*, *>>,
    val workflowInsightsStatus: Either<DataBaseFailure, Either<*, *>>,
    val workloadArchiveStatus: Either<DataBaseFailure, Either<*, *>>,
    val aapiUsages: Either<DataBaseFailure, List<Usage>>,
    val users: Either<DataBaseFailure, List<String>>,
    val roles: Either<DataBaseFailure, List<String>>,
    val emInstallHostName: Either<DataBaseFailure, Either<*, *>>,
    val userReport: Either<DataBaseFailure, List<UserReport>>,
    val userSharedReport: Either<DataBaseFailure, List<SharedUserReport>>,
    val publicViewPoints: Either<DataBaseFailure, List<PublicViewPoint>>,
    val privateViewPoints: Either<DataBaseFailure, List<PrivateViewPoint>>,
    val nameAndValue: Either<DataBaseFailure, List<NameAndValue>>,
    val snmpSystemParameter: Either<DataBaseFailure, SNMPAlarmParameters>,
    val promotionRules: Either<DataBaseFailure, List<String>>,
    val notCheckedInWorkspaces: Either<DataBaseFailure, List<Workspace>>,
    val serversAvailability: Either<DataBaseFailure, List<ServerAvailability>>,
    val selfServiceDefinitions: Either<DataBaseFailure, List<String>>,
    val selfServiceRules: Either<DataBaseFailure, List<String>>,
    val unsupportedJobTypes: Either<DataBaseFailure, Map<String, List<ApplicationType>>>,
    val emHomePath: Path?,
    val ctmKey: String?,
    val ctmVersion: Either<DataBaseFailure, List<CtmVersion>>,
    val periodicStats: Either<DataBaseFailure, List<Int>>,
    val sendAlarmToScript: Either<DataBaseFailure, List<String>>,
    val parameterDescription: String,
    val allParamsFilteredList: Either<DataBaseFailure, List<Parameter>>,
    val allParameter: Either<DataBaseFailure, List<Parameter>>,
    val nonZosServers: Either<DataBaseFailure, List<ServersOs>>,
    val serversFromMngServerTable: Either<DataBaseFailure, List<ServersOs>>,
    val dbType: String,
    val globalEvents: Either<DataBaseFailure, List<GlobalEvent>>,
    val usersWithUserLevelAuthorization: Either<DataBaseFailure, List<String>>,
    val keepActiveForeverJobs: Either<DataBaseFailure, Map<String, List<Job>>>,
    val archiveRules: Either<ApiFailure, List<ArchiveRules>>,
    val isWorkLoadChangeManagementEnabled: Either<DataBaseFailure, Boolean>
)
