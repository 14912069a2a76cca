/*
 * Holds connection settings for an EM database, defaulting to a local PostgreSQL instance whose
 * port is derived from the chosen database type.
 */
package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.databaseCommon.DatabaseType

data class DbProperties(val type: DatabaseType = DatabaseType.PostgreSQL,
                        val host: String = "localhost",
                        val port: String = defaultDbPort(type),
                        val user: String = "emuser",
                        val dbName: String = "emdb")
