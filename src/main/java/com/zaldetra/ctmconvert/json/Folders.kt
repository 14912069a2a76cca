package com.zaldetra.ctmconvert.json

private const val IMPORT_ISSUE = "The import command, end to end, all modes (J6)"

/** Folder definitions in the Automation API JSON format, changed in place by the migration steps. */
class Folders(json: String) {
    fun json(): String = TODO(IMPORT_ISSUE)
    fun migrateUnsupportedJobsToDummy(preservedJsonTypePrefixes: Set<String> = emptySet()): Int = TODO(IMPORT_ISSUE)
    fun removeEmptyFileTransfers(): List<String> = TODO(IMPORT_ISSUE)
    fun fixJobWithoutRbc(): Int = TODO(IMPORT_ISSUE)
    fun setControl_m_server(serverName: String): Unit = TODO(IMPORT_ISSUE)
    fun getAttributeCount(attribute: String): Int = TODO(IMPORT_ISSUE)
    fun migrateRunMethod(prefix: String): Int = TODO(IMPORT_ISSUE)
    fun modifyRemedyActions(): Int = TODO(IMPORT_ISSUE)
    fun removeBlanksFromMailAddressFields(): Int = TODO(IMPORT_ISSUE)
    fun addDefaultDestinationForAllJobsForCopyAndMove(destination: String): Unit = TODO(IMPORT_ISSUE)
}
