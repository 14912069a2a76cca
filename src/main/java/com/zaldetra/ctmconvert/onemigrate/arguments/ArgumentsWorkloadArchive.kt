package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.Printer

private const val ARCHIVE_ISSUE = "The workload-archive command (J8)"

class ArgumentsWorkloadArchiveExport {
    var dbHost = ""
    var dbPort = ""
    var dbName = ""
    var dbUser = ""
    var dbPassword = ""
    var outputDir = ""

    companion object {
        fun parse(args: Array<String>, printer: Printer): ArgumentsWorkloadArchiveExport = TODO(ARCHIVE_ISSUE)
    }
}

class ArgumentsWorkloadArchiveImport {
    var apiEndpoint = ""
    var apiToken = ""
    var archivePath = ""
    var python = ""

    companion object {
        fun parse(args: Array<String>, printer: Printer): ArgumentsWorkloadArchiveImport = TODO(ARCHIVE_ISSUE)
    }
}

class ArgumentsWorkloadArchiveReport {
    var apiEndpoint = ""
    var apiToken = ""
    var reportDays = ""
    var python = ""

    companion object {
        fun parse(args: Array<String>, printer: Printer): ArgumentsWorkloadArchiveReport = TODO(ARCHIVE_ISSUE)
    }
}
