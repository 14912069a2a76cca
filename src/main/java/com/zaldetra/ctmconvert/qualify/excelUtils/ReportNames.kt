package com.zaldetra.ctmconvert.qualify.excelUtils

/** Name of the report of a Control-M/Server that stays self-hosted. */
fun ctmServerQualificationSelfHostedReportName(serverName: String): String = "${serverName}_Self_Hosted_Qualification.xlsx"
