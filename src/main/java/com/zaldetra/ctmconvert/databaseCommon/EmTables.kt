package com.zaldetra.ctmconvert.databaseCommon

import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.javatime.date
import org.jetbrains.exposed.sql.javatime.datetime

// The EM database tables that EmDatabaseImpl reads, besides Config_ha.

object Ctm_servers : Table("CTM_SERVERS") {
    val ctmName = varchar("CTM_NAME", 64)
    /** UNIX, WINDOWS or MVS. */
    val platform = varchar("PLATFORM", 16)
    val osName = varchar("OS_NAME", 64)
    val ctmVersion = varchar("CTM_VERSION", 16)
    val state = varchar("STATE", 16)
    val periodicStats = integer("PERIODIC_STATS")
}

object Mng_servers : Table("MNG_SERVERS") {
    val ctmName = varchar("CTM_NAME", 64)
    val osType = varchar("OS_TYPE", 64)
}

object Def_folders : Table("DEF_FOLDERS") {
    val tableId = integer("TABLE_ID")
    val ctmName = varchar("CTM_NAME", 64)
    val folderName = varchar("TABLE_NAME", 64)
    /** Who orders the folder daily: SYSTEM, a user daily name, or MANUAL. */
    val orderMethod = varchar("ORDER_METHOD", 64)
    val lastUpdate = datetime("LAST_UPDATE")
}

/** A job; its TABLE_ID may point to no folder (a detached job). */
object Def_jobs : Table("DEF_JOBS") {
    val tableId = integer("TABLE_ID")
    val jobId = integer("JOB_ID")
    val ctmName = varchar("CTM_NAME", 64)
    val folderName = varchar("TABLE_NAME", 64)
    val jobName = varchar("JOB_NAME", 64)
    val applType = varchar("APPL_TYPE", 64)
    /** Agent or host group. */
    val nodeId = varchar("NODE_ID", 64)
    val application = varchar("APPLICATION", 64)
    val subApplication = varchar("SUB_APPLICATION", 64)
    val timeZone = varchar("TIME_ZONE", 16).nullable()
    val cmdLine = varchar("CMD_LINE", 512).nullable()
    val script = text("SCRIPT").nullable()
    val connProfile = varchar("CONN_PROFILE", 64).nullable()
    /** 99 keeps the job active forever. */
    val maxWait = integer("MAX_WAIT")
    val cyclic = integer("CYCLIC")
}

/** Rows that belong to one job of DEF_JOBS. */
open class JobChild(name: String) : Table(name) {
    val tableId = integer("TABLE_ID")
    val jobId = integer("JOB_ID")
}

object Job_vars : JobChild("JOB_VARS") {
    val name = varchar("VAR_NAME", 64)
    val value = varchar("VAR_VALUE", 512)
}

object Job_actions : JobChild("JOB_ACTIONS") {
    /** DOSHOUT, SHOUT, REMEDY, FORCEJOB or CAPTURE. */
    val action = varchar("ACTION", 16)
    /** Destination, forced folder or captured variable. */
    val target = varchar("TARGET", 64)
    /** Forced job or capture pattern. */
    val arg = varchar("ARG", 256).nullable()
}

object Job_resources : JobChild("JOB_RESOURCES") {
    val resType = varchar("RES_TYPE", 16)
    val resName = varchar("RES_NAME", 64)
}

object Run_info : Table("RUN_INFO") {
    val ctmName = varchar("CTM_NAME", 64)
    /** The agent or alias host the run ran on. */
    val nodeId = varchar("NODE_ID", 64)
    val applType = varchar("APPL_TYPE", 64)
    val startTime = datetime("START_TIME")
    val endTime = datetime("END_TIME")
}

object Daily_stats : Table("DAILY_STATS") {
    val ctmName = varchar("CTM_NAME", 64)
    val statDate = date("STAT_DATE")
    val ordered = integer("ORDERED")
    val executed = integer("EXECUTED")
}

object Agent_aliases : Table("AGENT_ALIASES") {
    val ctmName = varchar("CTM_NAME", 64)
    val logicalName = varchar("LOGICAL_NAME", 64)
    val aliasName = varchar("ALIAS_NAME", 64)
}

object Em_users : Table("EM_USERS") {
    val userName = varchar("USER_NAME", 64)
    /** 1 when authorizations are given to the user itself rather than through roles. */
    val ownAuth = integer("OWN_AUTH")
}

object Em_roles : Table("EM_ROLES") {
    val roleName = varchar("ROLE_NAME", 64)
}

object Em_reports : Table("EM_REPORTS") {
    val reportName = varchar("REPORT_NAME", 64)
    val owner = varchar("OWNER", 64)
    val reportType = varchar("REPORT_TYPE", 32)
    val shared = integer("SHARED")
}

object Em_viewpoints : Table("EM_VIEWPOINTS") {
    val vpName = varchar("VP_NAME", 64)
    val owner = varchar("OWNER", 64)
    val isPublic = integer("IS_PUBLIC")
}

object Em_params : Table("EM_PARAMS") {
    val name = varchar("PARAM_NAME", 64)
    val value = varchar("PARAM_VALUE", 256)
}

object Ctm_params : Table("CTM_PARAMS") {
    val ctmName = varchar("CTM_NAME", 64)
    val name = varchar("PARAM_NAME", 64)
    val value = varchar("PARAM_VALUE", 256)
}

object Em_rules : Table("EM_RULES") {
    /** PROMOTION, SS_RULE or SS_SERVICE. */
    val ruleType = varchar("RULE_TYPE", 16)
    val ruleName = varchar("RULE_NAME", 64)
}

object Usage_log : Table("USAGE_LOG") {
    /** emdef or AAPI. */
    val tool = varchar("TOOL", 16)
    val userName = varchar("USER_NAME", 64)
    val usedAt = datetime("USED_AT")
}

object Em_components : Table("EM_COMPONENTS") {
    val compName = varchar("COMP_NAME", 32)
    val status = varchar("STATUS", 16)
}

object Global_events : Table("GLOBAL_EVENTS") {
    val eventName = varchar("EVENT_NAME", 64)
    val fromCtm = varchar("FROM_CTM", 64)
    val toCtm = varchar("TO_CTM", 64)
}

object Em_workspaces : Table("EM_WORKSPACES") {
    val wsName = varchar("WS_NAME", 64)
    val owner = varchar("OWNER", 64)
    val checkedIn = integer("CHECKED_IN")
    val lastUpdate = datetime("LAST_UPDATE")
}
