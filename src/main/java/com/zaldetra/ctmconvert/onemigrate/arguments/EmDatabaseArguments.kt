package com.zaldetra.ctmconvert.onemigrate.arguments

import com.zaldetra.ctmconvert.onequalify.DbArguments
import picocli.CommandLine.Option

/**
 * Control-M/EM database options, mixed into the commands that read the EM database. Left out,
 * the connection comes from the EM installation or from console prompts.
 */
class EmDatabaseArguments : DbArguments {
    @Option(names = ["--db-type"], description = ["Database type: PostgreSQL, Oracle or MSSQL"], defaultValue = "")
    override var dbType: String = ""

    @Option(names = ["--db-host"], description = ["Database host name"], defaultValue = "")
    override var dbHost: String = ""

    @Option(names = ["--db-port"], description = ["Database port"], defaultValue = "")
    override var dbPort: String = ""

    @Option(names = ["--db-name"], description = ["Database name (Oracle: service name)"], defaultValue = "")
    override var dbName: String = ""

    @Option(names = ["--db-user"], description = ["Database user"], defaultValue = "")
    override var dbUser: String = ""

    @Option(names = ["--db-password"], description = ["Database password"], defaultValue = "")
    override var dbPassword: String = ""

    @Option(names = ["--db-connection-string"], description = ["JDBC connection string, instead of the values above"], defaultValue = "")
    override var dbConnectionString: String = ""
}
