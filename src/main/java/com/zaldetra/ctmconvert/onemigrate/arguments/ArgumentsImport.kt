/*
 * Parses the SaaS import command's arguments into an ArgumentsImport instance through picocli.
 * parse rewrites the raw arguments and runs picocli, which fills the annotated fields; call then
 * returns 0. It next checks that exactly one scope option was chosen, and only then normalizes the
 * endpoint and package path. A -@ file path is handed to picocli's PropertiesDefaultProvider
 * through a system property, so any option left off the command line can take its value from that
 * properties file. Any failure shows the import help and exits with code 2, unless the caller
 * passes withExitProcess as false.
 */
package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.fixSaasApiEndpoint
import com.zaldetra.ctmconvert.onemigrate.adjustPathToParentFolder
import com.zaldetra.ctmconvert.onemigrate.exit
import com.zaldetra.ctmconvert.onemigrate.exitIfFileNotExist
import com.zaldetra.ctmconvert.onemigrate.helpImport
import com.zaldetra.ctmconvert.onemigrate.withExt
import com.zaldetra.ctmconvert.onequalify.AapiArguments
import com.zaldetra.ctmconvert.onequalify.ParameterExceptionHandler
import com.zaldetra.ctmconvert.red
import java.io.File
import java.util.concurrent.Callable
import picocli.CommandLine

@CommandLine.Command(
    name = "saasMigration",
    defaultValueProvider = CommandLine.PropertiesDefaultProvider::class,
    showAtFileInUsageHelp = true
)
class ArgumentsImport : AapiArguments, Callable<Int> {

    /**
     * Picocli injects this after the object is built; setDefaultProviderPath needs it to raise a
     * ParameterException tied to this command line.
     */
    @CommandLine.Spec
    var spec: CommandLine.Model.CommandSpec? = null
        private set

    @CommandLine.Option(names = ["-e", "--tenant-api-endpoint"], description = ["Tenant API endpoint URL"], required = true)
    lateinit var apiEndpoint: String

    @CommandLine.Option(names = ["-t", "--tenant-api-token"], description = ["Tenant API authentication token"], required = true)
    lateinit var apiToken: String

    @CommandLine.Option(names = ["-a", "--package"], description = ["Path to env-snapshot package"], defaultValue = "output/ctm-package.tar.gz", required = true)
    lateinit var packagePath: String

    @CommandLine.Option(names = ["-py", "--python"], description = ["Python"], defaultValue = "bmcpython", required = true)
    lateinit var python: String

    /**
     * The empty default is what checkExclusiveArguments reads as -s not given.
     */
    @CommandLine.Option(names = ["-s", "--control-m-server-name"], description = ["Import a specific server"], defaultValue = "")
    lateinit var serverName: String

    @CommandLine.Option(names = ["--control-m-server-data"], description = ["Import Control-M/Server data only"])
    var ctmDataOnly = false

    @CommandLine.Option(names = ["-v", "--env"], description = ["Import entire EM environment (default scope)"])
    var env = false

    @CommandLine.Option(names = ["-f", "--services-definitions"], description = ["Import only Services-definitions"])
    var services = false

    @CommandLine.Option(names = ["-c", "--ccps"], description = ["Import only CCPs"])
    var ccp = false

    @CommandLine.Option(names = ["-g", "--global-events-prefixes"], description = ["Import only Global Events Prefixes"])
    var globalEvents = false

    @CommandLine.Option(names = ["-p", "--ai-plugins"], description = ["Import only AI Plugin"])
    var plugins = false

    @CommandLine.Option(names = ["-fo", "--forecast"], description = ["Import only Forecasts"])
    var forecast = false

    @CommandLine.Option(names = ["-ifw", "--integration-factory-migration-jobs-to-saas-workspace"], description = ["Load only converted integration factory migration jobs into the SaaS tenant workspace"])
    var integrationFactoryMigrationJobsToSaasWorkspaceOnly = false

    @CommandLine.Option(names = ["--no-integration-factory-migration-jobs-to-saas-workspace"], description = ["Skip loading integration factory migration jobs to SaaS workspace when using -v or -s"])
    var skipIntegrationFactoryMigrationJobsToSaasWorkspace = false

    @CommandLine.Option(names = ["-@"])
    fun setDefaultProviderPath(path: File) {
        // The property name follows picocli's picocli.defaults.<command name>.path convention,
        // which is why both the annotation and setCommandName use saasMigration.
        if (path.canRead()) {
            // we do not load it immediately
            // PropertiesDefaultProvider reads the defaults from this path
            System.setProperty("picocli.defaults.saasMigration.path", path.toString())
        } else {
            // report the missing file only when picocli has injected the spec
            spec?.run {
                throw CommandLine.ParameterException(commandLine(), "ERROR: file not found: $path")
            }
        }
    }

    override fun apiEndpoint(): String = apiEndpoint
    /**
     * This command has a token option but no user or password options, so both return an empty
     * string to satisfy AapiArguments.
     */
    override fun apiUser(): String = ""
    override fun apiPassword(): String = ""

    /**
     * execute needs a Callable; returning 0 makes a successful parse yield code 0, while the
     * parsed values stay on this instance.
     */
    override fun call(): Int {
        return 0
    }

    companion object {

        fun parse(args: Array<String>, printer: Printer, withExitProcess: Boolean = true): ArgumentsImport {
            val picoArgs = ArgumentsImport()
            // Picocli would expand a bare @file argument as an argument file, so it becomes the -@
            // option instead: [@my.txt, -e, x] becomes [-@my.txt, -e, x].
            val fixedArgs = args.map { if (it.startsWith("@")) "-$it" else it }
            // With no -@ argument the default parameters file is appended, so [-e, x] becomes [-e,
            // x, -@inputParameters/parameters.txt]; if that file cannot be read,
            // setDefaultProviderPath raises a ParameterException.
            val validatedArgs = if (fixedArgs.any { it.startsWith("-@") })
                fixedArgs
            else
                fixedArgs + "-@inputParameters/parameters.txt"
            val parameterExceptionHandler: ParameterExceptionHandler =
                ParameterExceptionHandler {
                    printer.print(
                        """
                |$it
                |Usage:
                |${withExt("ctm-saas-migrate.")} import -e <Tenant-AAPI-URL> -t <Tenant-AAPI-Token> -a <Path-to-package>
                """.trimMargin()
                    )
                }

            // Allowing overwritten options lets a repeated option keep its last value instead of
            // failing, and trimming quotes strips surrounding quotes from values.
            val commandLine: CommandLine = CommandLine(picoArgs)
                .setOverwrittenOptionsAllowed(true)
                .setTrimQuotes(true)
                .setParameterExceptionHandler(parameterExceptionHandler)
                .setCaseInsensitiveEnumValuesAllowed(true)
                .setCommandName("saasMigration")

            val returnCode = commandLine.execute(*validatedArgs.toTypedArray())

            // Because || short-circuits, the scope check and its messages run only when picocli
            // returned 0.
            if (returnCode != 0 || !checkExclusiveArguments(picoArgs, printer)) {
                helpImport()
                // The fresh instance returned here has its lateinit options unset, so reading
                // apiEndpoint or any other lateinit field from it throws.
                if (!withExitProcess) return ArgumentsImport()
                exit(2)
            }
                // Normalizing happens only after validation passes; the package path is checked
                // for existence last, with helpImport shown if it is missing.
                picoArgs.apiEndpoint = fixSaasApiEndpoint(picoArgs.apiEndpoint)
                picoArgs.packagePath = adjustPathToParentFolder(picoArgs.packagePath)
                exitIfFileNotExist(picoArgs.packagePath) { helpImport() }

            return picoArgs
        }

        /**
         * Counts the scope options that are set, and exactly one must be present: with -v and -f
         * the count is 2, the ONLY-one message is printed and false is returned.
         */
        private fun checkExclusiveArguments(picoArgs: ArgumentsImport, printer: Printer): Boolean {
            val scopeOptionCount = arrayOf(
                picoArgs.serverName.isNotEmpty(),
                picoArgs.env,
                picoArgs.services,
                picoArgs.ccp,
                picoArgs.globalEvents,
                picoArgs.plugins,
                picoArgs.forecast,
                picoArgs.integrationFactoryMigrationJobsToSaasWorkspaceOnly,
            ).filter { it }
                .size
            if (scopeOptionCount > 1) printer.print(red("You can use ONLY one of the following options: -v,-s,-f,-g,-p,-c,-fo,-ifw"))
            else if (scopeOptionCount == 0) printer.print(red("You should use one of the following options: -v,-s,-f,-g,-p,-c,-fo,-ifw"))
            // This returns false even when the scope count is valid, and its message can follow a
            // scope message printed just above.
            if (picoArgs.serverName.isEmpty() && picoArgs.ctmDataOnly) {
                printer.print(red("You should use option --control-m-server-data ONLY with -s <SERVER_NAME> option"))
                return false
            }
            return (scopeOptionCount == 1)
        }
    }

}
