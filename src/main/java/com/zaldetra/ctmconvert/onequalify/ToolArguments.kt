package com.zaldetra.ctmconvert.onequalify

/** Credentials and endpoint of an Automation API. */
interface AapiArguments {
    fun apiEndpoint(): String
    fun apiUser(): String
    fun apiPassword(): String
}

/**
 * How to reach the Control-M/EM database; blank values are not given. A JDBC connection string,
 * when given, is used instead of the separate values.
 */
interface DbArguments {
    val dbType: String
    val dbHost: String
    val dbPort: String
    val dbName: String
    val dbUser: String
    val dbPassword: String
    val dbConnectionString: String
}

object EmptyDbArguments : DbArguments {
    override val dbType = ""
    override val dbHost = ""
    override val dbPort = ""
    override val dbName = ""
    override val dbUser = ""
    override val dbPassword = ""
    override val dbConnectionString = ""
}
