package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.databaseCommon.EmDatabaseParameters

enum class Action {
    Q_CtmServerOnly
}

/**
 * What one Control-M/Server qualification runs with: the EM Automation API login, the server,
 * where its folders and its report go; agent scoping keeps the agents whose name matches agentNameFilter
 * (blank: all).
 */
data class Arguments(
    val apiEndpoint: String,
    val control_m_server_name: String,
    val apiUser: String,
    val apiPassword: String,
    val output_path: String,
    val emDatabase: EmDatabaseParameters,
    val selectedAction: Action,
    val libmemsymControlFileName: String,
    val report_path: String,
    val apiApplication: String,
    val agentNameFilter: String = ""
)
