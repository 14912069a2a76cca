package com.zaldetra.ctmconvert.json

/**
 * JSON job types (Type values) that SaaS does not run, one prefix per application type of
 * notSupportedJobTypesOnSaas (BACKUP is the NetBackup job, which its integration plug-in preserves).
 */
internal val unsupportedJobTypePrefixes: List<String> = listOf(
    "Job:Tandem", "Job:VMware", "Job:WebServices:SOAP", "Job:Mapper", "Job:OS2200", "Job:OS400", "Job:IBMCognos",
    "Job:DataStage", "Job:Java", "Job:Messaging", "Job:NetBackup", "Job:SAP:BusinessObjects", "Job:BladeLogic",
    "Job:Retail", "Job:AmazonEC2", "Job:OracleBI", "Job:zOS", "Job:Report"
)
