/*
 * Command-line options of the package show and diff commands. Each companion parse runs the shared
 * CommandArguments.parse, which turns "@file" into -@file, adds the default parameters file, and
 * on a bad parse prints help and calls exit(2). The parsed fields are then rewritten in place.
 */
package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.fixSaasApiEndpoint
import com.zaldetra.ctmconvert.onemigrate.adjustPathToParentFolder
import com.zaldetra.ctmconvert.onemigrate.helpDiff
import com.zaldetra.ctmconvert.onemigrate.helpShow
import picocli.CommandLine
import picocli.CommandLine.Option

/**
 * The name must stay saasMigration, because PropertiesDefaultProvider looks up the system property
 * picocli.defaults.saasMigration.path, which the -@ option sets.
 */
@CommandLine.Command(name = "saasMigration", defaultValueProvider = CommandLine.PropertiesDefaultProvider::class, showAtFileInUsageHelp = true)
class ArgumentsShow : CommandArguments() {
    @Option(names = ["-a", "--package"], description = ["Path to env-snapshot package"], defaultValue = "output/ctm-package.tar.gz")
    lateinit var packagePath: String

    companion object {
        /**
         * The path is adjusted after parsing, so a package path taken from the defaults file is
         * treated the same as one typed on the command line.
         */
        fun parse(args: Array<String>, printer: Printer): ArgumentsShow =
            ArgumentsShow().parse(args, printer, "show -a <Path-to-package>") { helpShow() }
                .apply { packagePath = adjustPathToParentFolder(packagePath) }
    }
}

@CommandLine.Command(name = "saasMigration", defaultValueProvider = CommandLine.PropertiesDefaultProvider::class, showAtFileInUsageHelp = true)
class ArgumentsDiff : CommandArguments() {
    @Option(names = ["-a", "--package"], description = ["Path to env-snapshot package"], defaultValue = "output/ctm-package.tar.gz")
    lateinit var packagePath: String

    @Option(names = ["-e", "--tenant-api-endpoint"], description = ["Tenant API endpoint URL"], required = true)
    lateinit var apiEndpoint: String

    @Option(names = ["-t", "--tenant-api-token"], description = ["Tenant API authentication token"], required = true)
    lateinit var apiToken: String

    companion object {
        fun parse(args: Array<String>, printer: Printer): ArgumentsDiff =
            ArgumentsDiff().parse(args, printer, "diff -e <Tenant-AAPI-URL> -t <Tenant-AAPI-Token> -a <Path-to-package>") { helpDiff() }
                .apply {
                    // apiEndpoint is required and packagePath has a default, so both lateinit
                    // fields are set before this block reads them.
                    apiEndpoint = fixSaasApiEndpoint(apiEndpoint)
                    packagePath = adjustPathToParentFolder(packagePath)
                }
    }
}
