/*
 * Command-line options of the workload-archive export, import and report commands, each parsed by
 * its companion through the shared CommandArguments.parse, which handles @file and the default
 * parameters file and exits with 2 on a bad parse. Export takes the archive database connection
 * and an output directory. Import and report take a tenant API endpoint and token, and import also
 * takes the export directory. After parsing, the endpoint goes through fixSaasApiEndpoint and the
 * directory paths through adjustPathToParentFolder.
 */
package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.fixSaasApiEndpoint
import com.zaldetra.ctmconvert.onemigrate.adjustPathToParentFolder
import com.zaldetra.ctmconvert.onemigrate.helpWorkLoadArchiveExport
import com.zaldetra.ctmconvert.onemigrate.helpWorkLoadArchiveImport
import com.zaldetra.ctmconvert.onemigrate.helpWorkLoadArchiveReport
import picocli.CommandLine
import picocli.CommandLine.Option

/**
 * Every option here has a default, so export parses with no arguments at all, and the database
 * fields then stay empty strings.
 */
@CommandLine.Command(name = "saasMigration", defaultValueProvider = CommandLine.PropertiesDefaultProvider::class, showAtFileInUsageHelp = true)
class ArgumentsWorkloadArchiveExport : CommandArguments() {
    /**
     * Single-dash names longer than one letter, such as -host, are declared as whole option names,
     * so picocli matches them as written rather than as clustered short options.
     */
    @Option(names = ["-host", "--archive-db-host"], description = ["Workload Archiving database host name"], defaultValue = "")
    lateinit var dbHost: String

    @Option(names = ["-port", "--archive-db-port"], description = ["Workload Archiving database port"], defaultValue = "")
    lateinit var dbPort: String

    @Option(names = ["-u", "--archive-db-user"], description = ["Workload Archiving database user"], defaultValue = "")
    lateinit var dbUser: String

    @Option(names = ["-p", "--archive-db-pass"], description = ["Workload Archiving database password"], defaultValue = "")
    lateinit var dbPassword: String

    @Option(names = ["-name", "--archive-db-name"], description = ["Workload Archiving database name"], defaultValue = "")
    lateinit var dbName: String

    @Option(names = ["-o", "--output-dir"], description = ["Directory for the exported data files"], defaultValue = "output")
    lateinit var outputDir: String

    companion object {
        /**
         * Only the output directory is adjusted; the database values are kept exactly as parsed.
         */
        fun parse(args: Array<String>, printer: Printer): ArgumentsWorkloadArchiveExport =
            ArgumentsWorkloadArchiveExport().parse(args, printer, "workload-archive export -o <Output-Directory>") { helpWorkLoadArchiveExport() }
                .apply { outputDir = adjustPathToParentFolder(outputDir) }
    }
}

@CommandLine.Command(name = "saasMigration", defaultValueProvider = CommandLine.PropertiesDefaultProvider::class, showAtFileInUsageHelp = true)
class ArgumentsWorkloadArchiveImport : CommandArguments() {
    @Option(names = ["-e", "--tenant-api-endpoint"], description = ["Tenant API endpoint URL"], required = true)
    lateinit var apiEndpoint: String

    @Option(names = ["-t", "--tenant-api-token"], description = ["Tenant API authentication token"], required = true)
    lateinit var apiToken: String

    @Option(names = ["-a", "--archive-export-dir"], description = ["Directory of the exported data files"], required = true)
    lateinit var archivePath: String

    /**
     * Kept as a plain string with the default bmcpython; parse does not check it.
     */
    @Option(names = ["--python"], description = ["Python"], defaultValue = "bmcpython")
    lateinit var python: String

    companion object {
        fun parse(args: Array<String>, printer: Printer): ArgumentsWorkloadArchiveImport =
            ArgumentsWorkloadArchiveImport()
                .parse(args, printer, "workload-archive import -e <Tenant-AAPI-URL> -t <Tenant-AAPI-Token> -a <Export-Directory>") { helpWorkLoadArchiveImport() }
                .apply {
                    // Both fields are required options, so a missing one fails the parse and exits
                    // before these rewrites run.
                    apiEndpoint = fixSaasApiEndpoint(apiEndpoint)
                    archivePath = adjustPathToParentFolder(archivePath)
                }
    }
}

@CommandLine.Command(name = "saasMigration", defaultValueProvider = CommandLine.PropertiesDefaultProvider::class, showAtFileInUsageHelp = true)
class ArgumentsWorkloadArchiveReport : CommandArguments() {
    @Option(names = ["-e", "--tenant-api-endpoint"], description = ["Tenant API endpoint URL"], required = true)
    lateinit var apiEndpoint: String

    @Option(names = ["-t", "--tenant-api-token"], description = ["Tenant API authentication token"], required = true)
    lateinit var apiToken: String

    /**
     * Kept as a string and not converted here, so a non-numeric value such as "abc" still passes
     * parsing.
     */
    @Option(names = ["-d", "--report_history_days"], description = ["Maximum age in days of the last import status update"], defaultValue = "7")
    lateinit var reportDays: String

    @Option(names = ["--python"], description = ["Python"], defaultValue = "bmcpython")
    lateinit var python: String

    companion object {
        /**
         * Report has no path option, so only the endpoint is rewritten.
         */
        fun parse(args: Array<String>, printer: Printer): ArgumentsWorkloadArchiveReport =
            ArgumentsWorkloadArchiveReport()
                .parse(args, printer, "workload-archive report -e <Tenant-AAPI-URL> -t <Tenant-AAPI-Token>") { helpWorkLoadArchiveReport() }
                .apply { apiEndpoint = fixSaasApiEndpoint(apiEndpoint) }
    }
}
