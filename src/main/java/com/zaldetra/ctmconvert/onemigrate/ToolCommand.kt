/*
 * Maps a command-line word to a ToolCommand without regard to case.
 */
package com.zaldetra.ctmconvert.onemigrate

/**
 * Tool commands and their command-line values
 */
enum class ToolCommand(val value :String) {
    Qualify("qualify"),
    Export("export"),
    ExportServer("export-server"),
    Show("show"),
    Import("import"),
    Diff("diff"),
    WorkLoadArchive("workload-archive"),
    UNDEFINED("undefined");

    companion object {
        /**
         * For example "Export-Server" gives ExportServer, while an unknown or empty word gives
         * UNDEFINED.
         */
        fun make(command: String) = ToolCommand.entries.firstOrNull { it.value.equals(command, ignoreCase = true) } ?: UNDEFINED
    }
}
