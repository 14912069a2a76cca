package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.onequalify.AapiArguments
import picocli.CommandLine.Option

/**
 * Self-hosted Control-M/EM Automation API options, mixed into the commands that log in to it. A
 * blank endpoint makes the command take the endpoints recorded in the EM database.
 */
class ArgumentsAapi : AapiArguments {
    @Option(names = ["-e", "--onprem-api-endpoint"], description = ["Control-M/EM Automation API endpoint"], defaultValue = "")
    lateinit var apiEndpoint: String

    @Option(names = ["-u", "--onprem-api-user"], description = ["Control-M/EM Automation API user"], required = true)
    lateinit var apiUser: String

    @Option(names = ["-p", "--onprem-api-pass"], description = ["Control-M/EM Automation API password"], required = true)
    lateinit var apiPassword: String

    override fun apiEndpoint(): String = apiEndpoint
    override fun apiUser(): String = apiUser
    override fun apiPassword(): String = apiPassword
}
