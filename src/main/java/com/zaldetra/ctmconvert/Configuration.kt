/*
 * Holds the tool's settings model and the fixed texts and ordering of its qualification tests.
 * readConfiguration reads data/configuration.json from the working directory, logs it and hands it
 * to parseConfiguration, which decodes it into Configuration with the default kotlinx Json.
 * getRank turns a test configuration's position in qualificationsOrder into a number, matched by
 * the class's simple name, so the list and the class names must stay in step. The agent test
 * configurations share one abstract base whose default operating-system list is built from the
 * sealed subclasses of SupportedAgents.
 */
package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.qualifyUtils.CONTROL_M_SAAS
import com.zaldetra.ctmconvert.qualifyUtils.CONTROL_M_SAAS_AGENT
import com.zaldetra.ctmconvert.qualifyUtils.NOT_SUPPORTED_IN_SAAS
import com.zaldetra.ctmconvert.qualifyUtils.QualificationTestConfiguration
import com.zaldetra.ctmconvert.qualifyUtils.SUPPORTED_IN_SAAS
import com.zaldetra.ctmconvert.qualifyUtils.TargetHelixVersion
import com.zaldetra.ctmconvert.qualifyUtils.UnableToExtractConfiguration
import com.zaldetra.ctmconvert.qualifyUtils.currentSaasVersion
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.serialization.json.Json
import kotlin.reflect.full.createInstance
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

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
 * Uses the default Json instance, so a key that Configuration does not declare, or a missing
 * version, raises a SerializationException instead of being skipped. The Duration fields are read
 * as ISO-8601 strings such as PT5M.
 */
fun parseConfiguration(configurationFileContent: String) : Configuration {
    return Json.decodeFromString(configurationFileContent)
}

/**
 * Reads the file again on every call, so a missing ./data/configuration.json surfaces as the
 * IOException from Files.readString. The whole content is logged before parsing, so a parse
 * failure still leaves the raw text in the log.
 */
fun readConfiguration(): Configuration {
    val configurationFileContent = getDefaultConfiguration()

    CommonLoggerImpl.info("configuration:\n$configurationFileContent")
    return parseConfiguration(configurationFileContent)
}

/**
 * Ranks by distance from the end of qualificationsOrder. With 48 entries, the first,
 * MaxNumberOfServerConfiguration, gets 48, and ApplicationTypeTestConfigurationHelix at index 17
 * gets 48 - 17 = 31. A class missing from the list, including one whose simpleName is null, fails
 * with IllegalStateException instead of getting a rank. Only simple names are compared, so two
 * classes with the same simple name in different packages share a rank.
 */
fun<T: QualificationTestConfiguration> T.getRank(): Int {
    return if (this::class.simpleName !in qualificationsOrder) throw IllegalStateException("Qualifications order is not found for ${this::class.simpleName}")
           else qualificationsOrder.size - qualificationsOrder.indexOf(this::class.simpleName)
}

@JvmField val notSupportedJobTypesOnSaas = listOf("TANDEM",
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
 * Hands back the same list instance as notSupportedJobTypesOnSaas, not a copy.
 */
fun getNotSupportedJobTypesOnSaas(): List<String> {
    return notSupportedJobTypesOnSaas
}

/**
 * Builds one instance of each direct sealed subclass of SupportedAgents through its no-argument
 * constructor, so a subclass whose constructor needs arguments makes createInstance throw. Each
 * call builds the instances anew. distinct then drops an operating system that several subclasses
 * list, keeping first-seen order.
 */
fun getSupportedOsesOnHelix(): List<OperatingSystem> {
    return SupportedAgents::class.sealedSubclasses.map { it.createInstance() }.flatMap { it.supportedOperatingSystems }.distinct()
}

/**
 * Every agent test configuration uses this as its unableToExtractDataMessage.
 */
private const val unableToExtractAgentDetails = "Unable to retrieve agent details."
private const val helix300PACLink = "https://docs.vendor.example/docs/compatibility#?smartNumber=LP0MT.10.0.00"
/**
 * Appended to the recommendations of the incompatible-OS test and of both unsupported-release
 * agent tests.
 */
const val pacDescription = "For the Control-M SaaS Agent Compatibility Matrix list, see '$helix300PACLink'."

/**
 * Becomes the description of LinuxUnsupportedReleaseAgentsConfiguration; unsupportedWinRelease
 * plays the same role for the Windows class.
 */
private const val unsupportedLinuxRelease = "Control-M Agents on Unsupported Linux Release"
private const val unsupportedWinRelease =  "Control-M Agents on Unsupported Windows Release"

const val multiServerAgentDocumentation = "https://documents.vendor.example/supportu/9.0.22/en-US/Documentation/Multi-Server_Agent.htm"

/**
 * Appended to the recommendations of both the Linux/AIX and the Windows agent tests. It embeds
 * multiServerAgentDocumentation, so the two constants join into one compile-time string.
 */
const val v22MultiServerAgentsInstructions = "With V9.0.22 Agents, another option is to connect an existing Agent to the new SaaS Server " +
        "while keeping it connected to the self-hosted Control-M/Server. \n" +
        "Note that currently, only OS, SLA Management, Application Integrator and Control-M Integration plug-in jobs can run on Multi-server agents."  +
        " See $multiServerAgentDocumentation for more details."

/**
 * Both paths are relative, so they resolve against the process working directory; Files.readString
 * decodes the content as UTF-8 and throws if the file is absent.
 */
fun getDefaultConfiguration(): String = Files.readString(Paths.get("./data/configuration.json"))
fun getDefaultTimeZoneFileContent(): String = Files.readString(Paths.get("./data/DefaultTimeZone.dat"))

/**
 * The sheet name is embedded in the Linux/AIX and Windows agent recommendations, so the sheet and
 * those texts must agree.
 */
const val AGENTS_TO_INSTALL_SHEET = "SaaS Agents to Install"
const val notificationDestinationsSheetName = "Notification Destinations"

private const val remedyDestination = "Remedy as a Notification Destination"

/**
 * The tool's settings, read from data/configuration.json. Only version is required; every other
 * setting falls back to its default when the file leaves it out.
 */
@kotlinx.serialization.Serializable
data class Configuration(
    val version: String,
    val targetSaasVersion: TargetHelixVersion = currentSaasVersion,
    val automationApiClientReadTimeOut: Duration = 5.minutes,
    val databaseTransactionTimeOut: Duration = 15.minutes,
    val parametersSupportedBySaaS: ParametersSupportedBySaaS = ParametersSupportedBySaaS(),
    val largeFoldersJobsCountThreshold: Int = 1000,
    val quickMode: Int = 0,
    /** 0 extracts every folder. */
    val foldersCountLimit: Int = 0,
    val deployAiPlugins: Boolean = true,
    val folderCommitBatchSize: Duration = 5.minutes,
    val maxThreads: Int = 4,
)

/**
 * The messages mix two placeholder styles, {0} and %s, so each text must be filled by a formatter
 * that reads its style. The WS and manual variants are extra texts beyond the ones the interface
 * requires.
 */
class ApplicationTypeTestConfigurationHelix : QualificationTestConfiguration {
    override val description = "Job Types"
    override val resultMessage = "{0} jobs are $NOT_SUPPORTED_IN_SAAS"
    val resultMessageWS = "Web Services jobs executing {0} requests are $NOT_SUPPORTED_IN_SAAS"
    override val passedMessage = "{0} jobs are $SUPPORTED_IN_SAAS"
    override val recommendation = "Replace the {0} jobs with job types that are $SUPPORTED_IN_SAAS before the migration"
    val recommendationManual = "Migrate the {0} jobs to the matching $CONTROL_M_SAAS integration plug-in jobs"
    val recommendationWS = "Replace the Web Services jobs executing {0} requests with Web Services REST jobs"
    override val jobNotQualifiedMessage = "%s jobs are $NOT_SUPPORTED_IN_SAAS"
}

class VariableLibmemsymTestConfigurationHelix : QualificationTestConfiguration {
    override val description = "LIBMEMSYM Variables"
    override val resultMessage = "Jobs use LIBMEMSYM variable files of the Control-M/Server"
    override val passedMessage = "No job uses LIBMEMSYM variables"
    /**
     * This recommendation takes a %s placeholder for the control file, unlike the {0} placeholders
     * used by the job-type texts.
     */
    override val recommendation = "List the LIBMEMSYM files in the control file %s, so that export migrates their variables as pool variables"
    override val jobNotQualifiedMessage = ""
}

class FoldersThatFailedToExtractConfigurationHelix : QualificationTestConfiguration {
    override val description = "Folders That Failed to Extract"
    override val resultMessage = "The Automation API could not export some folders"
    override val passedMessage = "Every folder was exported"
    override val recommendation = "Correct the folders listed in the 'Folders that failed to extract' sheet and run the qualification again"
    override val jobNotQualifiedMessage = ""
}

/**
 * Texts shared by the agent tests; the agent details come from the Automation API.
 */
abstract class AgentsQualificationConfiguration(
    override val description: String,
    override val resultMessage: String,
    override val recommendation: String,
    val supportedOperatingSystems: List<OperatingSystem> = getSupportedOsesOnHelix(),
) : QualificationTestConfiguration, UnableToExtractConfiguration {
    /**
     * These three texts are the same for every subclass; only the description, resultMessage,
     * recommendation and OS list vary per agent test. When a subclass passes no list, the default
     * expression runs on each construction, so every such instance calls getSupportedOsesOnHelix
     * again.
     */
    override val passedMessage = "No such Agents found"
    override val jobNotQualifiedMessage = ""
    override val unableToExtractDataMessage = unableToExtractAgentDetails
}

/**
 * Narrows the supported list to the Linux and AIX lists joined together, instead of the default
 * that covers every SupportedAgents subclass.
 */
class LinuxAndAixAgentsHelixQualificationConfiguration : AgentsQualificationConfiguration(
    "Linux and AIX Agents",
    "Self-hosted Linux and AIX Agents to replace with $CONTROL_M_SAAS_AGENT",
    "Install a $CONTROL_M_SAAS_AGENT on each host of the '$AGENTS_TO_INSTALL_SHEET' sheet. $v22MultiServerAgentsInstructions",
    linuxSupportedOses + aixSupportedOses
)

class WindowsAgentsHelixQualificationConfiguration : AgentsQualificationConfiguration(
    "Windows Agents",
    "Self-hosted Windows Agents to replace with $CONTROL_M_SAAS_AGENT",
    "Install a $CONTROL_M_SAAS_AGENT on each host of the '$AGENTS_TO_INSTALL_SHEET' sheet. $v22MultiServerAgentsInstructions",
    windowsSupportedOses
) {
    /**
     * Built once at construction from the inherited recommendation, which the superclass
     * constructor has already set, so the plug-in sentence always follows the full Windows
     * recommendation text.
     */
    val recommendationForAgentWithPlugins = "$recommendation Install on the new Agents the plug-ins that the jobs of the sheet use."
}

/**
 * Passes no OS list, so it takes the default from getSupportedOsesOnHelix; the remote-host and
 * unavailable-agent tests do the same.
 */
class IncompatibleAgentsHelixQualificationConfiguration : AgentsQualificationConfiguration(
    "Agents on Incompatible Operating Systems",
    "Agents run on operating systems that $CONTROL_M_SAAS_AGENT does not support",
    "Move the jobs of these Agents to hosts with a supported operating system. $pacDescription"
)

/**
 * Checked against the Linux list only; WindowsUnsupportedReleaseAgentsConfiguration mirrors it
 * with the Windows list.
 */
class LinuxUnsupportedReleaseAgentsConfiguration : AgentsQualificationConfiguration(
    unsupportedLinuxRelease,
    "Linux Agents run on a release that $CONTROL_M_SAAS_AGENT does not support",
    "Upgrade these hosts to a supported Linux release. $pacDescription",
    linuxSupportedOses
)

class WindowsUnsupportedReleaseAgentsConfiguration : AgentsQualificationConfiguration(
    unsupportedWinRelease,
    "Windows Agents run on a release that $CONTROL_M_SAAS_AGENT does not support",
    "Upgrade these hosts to a supported Windows release. $pacDescription",
    windowsSupportedOses
)

class RemoteHostHelixQualificationConfiguration : AgentsQualificationConfiguration(
    "Remote Hosts",
    "Jobs run on remote hosts through self-hosted Agents",
    "Define the remote hosts on a $CONTROL_M_SAAS_AGENT after the migration"
)

class UnavailableAgentsHelixQualificationConfiguration : AgentsQualificationConfiguration(
    "Unavailable Agents",
    "Agents are unavailable, so their operating system could not be checked",
    "Make these Agents available and run the qualification again"
)

/**
 * None of these classes has members. qualificationsOrder names them and reduces each to its simple
 * name for getRank.
 */
class MaxNumberOfServerConfiguration
class UnsupportedEntitiesConfiguration
class CentralizedConnectionProfileConfigurationHelix
class UserHelixQualificationConfiguration
class RoleHelixQualificationConfiguration
class AIJobTypesConfigurationHelix
class PromotionRulesConfigurationHelix
class SelfServicesConfigurationHelix
class EmDefUsageConfigurationHelix
class AAPIUsageConfiguration
class UsageOfSNMPConfigurationHelix
class UserReportsConfigurationHelix
class DuplicateCaseInsensitiveRoleNamesTestConfiguration
class GlobalEventsQualifierConfigurationHelix
class DailyJobExecutionsTestConfigurationHelix
class MonthlyDailyAverageQualifierConfigurationHelix
class ServerNameTestConfigurationHelix
class SupportedHelixAgentUtilitiesQualifierConfigurationHelix
class HelixAgentUtilitiesUsingFilesQualifierConfigurationHelix
class AgentUtilitiesQualifierConfigurationHelix
class RunAsUsersHelixQualificationConfiguration
class LocalConnectionProfileConfigurationHelix
class RunJobActionDataCenterConfigurationHelix
class ManagedFileTransferPgpConfigurationHelix
class MFTEQualificationConfiguration
class ActionDestinationsTestConfigurationHelix
class NotificationDestinationsConfiguration
class JobWithDuplicatedResourcesConfigurationHelix
class SystemUserDailyJobsCountConfiguration
class TimeZoneConfigurationHelix
class LongCalendarNamesConfiguration
class LibMemSymFilesContentQualifierConfiguration
class LibMemSymVariablePathQualifierConfiguration
class LibMemSymLongNonUniqueSuffixQualifierConfiguration
class JobNameConfiguration
class KeepActiveForeverConfiguration
class RemedyDestinationConfiguration
class ParameterHelixQualificationConfiguration
