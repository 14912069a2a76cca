package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.qualifyUtils.QualificationTestConfiguration
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.serialization.json.Json
import kotlin.reflect.full.createInstance

// Earlier entries get a higher rank, see getRank
private val qualificationsOrder = listOf(
    MaxNumberOfServerConfiguration::class,
    UnsupportedEntitiesConfiguration::class,
    CentralizedConnectionProfileConfigurationHelix::class,
    UserHelixQualificationConfiguration::class,
    RoleHelixQualificationConfiguration::class,
    AIJobTypesConfigurationHelix::class,
    PromotionRulesConfigurationHelix::class,
    SelfServicesConfigurationHelix::class,
    EmDefUsageConfigurationHelix::class,
    AAPIUsageConfiguration::class,
    UsageOfSNMPConfigurationHelix::class,
    UserReportsConfigurationHelix::class,
    DuplicateCaseInsensitiveRoleNamesTestConfiguration::class,
    GlobalEventsQualifierConfigurationHelix::class,
    DailyJobExecutionsTestConfigurationHelix::class,
    MonthlyDailyAverageQualifierConfigurationHelix::class,
    ServerNameTestConfigurationHelix::class,
    ApplicationTypeTestConfigurationHelix::class,
    SupportedHelixAgentUtilitiesQualifierConfigurationHelix::class,
    HelixAgentUtilitiesUsingFilesQualifierConfigurationHelix::class,
    IncompatibleAgentsHelixQualificationConfiguration::class,
    LinuxUnsupportedReleaseAgentsConfiguration::class,
    WindowsUnsupportedReleaseAgentsConfiguration::class,
    WindowsAgentsHelixQualificationConfiguration::class,
    LinuxAndAixAgentsHelixQualificationConfiguration::class,
    RemoteHostHelixQualificationConfiguration::class,
    UnavailableAgentsHelixQualificationConfiguration::class,
    AgentUtilitiesQualifierConfigurationHelix::class,
    RunAsUsersHelixQualificationConfiguration::class,
    LocalConnectionProfileConfigurationHelix::class,
    RunJobActionDataCenterConfigurationHelix::class,
    ManagedFileTransferPgpConfigurationHelix::class,
    MFTEQualificationConfiguration::class,
    ActionDestinationsTestConfigurationHelix::class,
    NotificationDestinationsConfiguration::class,
    JobWithDuplicatedResourcesConfigurationHelix::class,
    SystemUserDailyJobsCountConfiguration::class,
    TimeZoneConfigurationHelix::class,
    LongCalendarNamesConfiguration::class,
    VariableLibmemsymTestConfigurationHelix::class,
    LibMemSymFilesContentQualifierConfiguration::class,
    LibMemSymVariablePathQualifierConfiguration::class,
    LibMemSymLongNonUniqueSuffixQualifierConfiguration::class,
    JobNameConfiguration::class,
    FoldersThatFailedToExtractConfigurationHelix::class,
    KeepActiveForeverConfiguration::class,
    RemedyDestinationConfiguration::class,
    ParameterHelixQualificationConfiguration::class
).map { it.simpleName!! }

/**
 * The default Json instance rejects keys that Configuration does not declare and throws on
 * malformed text.
 */
fun parseConfiguration(configurationFileContent: String) : Configuration {
    return Json.decodeFromString(configurationFileContent)
}

fun readConfiguration(): Configuration {
    val configurationFileContent = getDefaultConfiguration()

    // Logged before parsing, so the raw content is visible even when decoding fails.
    CommonLoggerImpl.info("configuration:\n$configurationFileContent")
    return parseConfiguration(configurationFileContent)
}

/**
 * Rank is the list size minus the index, so with 48 entries the first class ranks 48 and the last
 * ranks 1. Matching is by simple class name only. A class missing from the list throws
 * IllegalStateException.
 */
fun<T: QualificationTestConfiguration> T.getRank(): Int {
    return if (this::class.simpleName !in qualificationsOrder) throw IllegalStateException("Qualifications order is not found for ${this::class.simpleName}")
           else qualificationsOrder.size - qualificationsOrder.indexOf(this::class.simpleName)
}

private val notSupportedJobTypesOnSaas = listOf("TANDEM",
    "VMware",
    "WS",
    "MAPPER",
    "OS2200",
    "OS400",
    "Cognos",
    "DataStage",
    "JAVA",
    "MSG",
    "BACKUP",
    "SAP_BO",
    "BladeLogic",
    "RETAIL",
    "AmazonEC2",
    "Oracle_BI",
    "z/OS",
    "Report")

/**
 * The same read-only list is returned on every call.
 */
fun getNotSupportedJobTypesOnSaas(): List<String> {
    return notSupportedJobTypesOnSaas
}

fun getSupportedOsesOnHelix(): List<OperatingSystem> {
    // createInstance needs every sealed subclass of SupportedAgents to be constructible without
    // arguments, or it throws at runtime. distinct drops systems listed by several agent types and
    // keeps the first occurrence.
    return SupportedAgents::class.sealedSubclasses.map { it.createInstance() }.flatMap { it.supportedOperatingSystems }.distinct()
}

private const val unableToExtractAgentDetails = "Unable to retrieve agent details."
private const val helix300PACLink = "https://docs.vendor.example/docs/compatibility#?smartNumber=LP0MT.10.0.00"
const val pacDescription = "For the Control-M SaaS Agent Compatibility Matrix list, see '$helix300PACLink'."

private const val unsupportedLinuxRelease = "Control-M Agents on Unsupported Linux Release"
private const val unsupportedWinRelease =  "Control-M Agents on Unsupported Windows Release"

const val multiServerAgentDocumentation = "https://documents.vendor.example/supportu/9.0.22/en-US/Documentation/Multi-Server_Agent.htm"

const val v22MultiServerAgentsInstructions = "With V9.0.22 Agents, another option is to connect an existing Agent to the new SaaS Server " +
        "while keeping it connected to the self-hosted Control-M/Server. \n" +
        "Note that currently, only OS, SLA Management, Application Integrator and Control-M Integration plug-in jobs can run on Multi-server agents."  +
        " See $multiServerAgentDocumentation for more details."

/**
 * Paths are relative to the working directory, so the process must start in the folder that holds
 * data. A missing file throws.
 */
fun getDefaultConfiguration(): String = Files.readString(Paths.get("./data/configuration.json"))
fun getDefaultTimeZoneFileContent(): String = Files.readString(Paths.get("./data/DefaultTimeZone.dat"))

const val AGENTS_TO_INSTALL_SHEET = "SaaS Agents to Install"
private const val shoutDestinations = "Notification Destinations"
/**
 * Public alias of the private name, so the sheet title is defined in one place.
 */
const val notificationDestinationsSheetName = shoutDestinations

private const val remedyDestination = "Remedy as a Notification Destination"
