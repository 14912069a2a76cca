/*
 * Locates the installation home and the database connection settings of the machine the tool runs
 * on. The companion's lazy values are computed once per process on first access; dbProperties
 * pulls in isWindows and emHome, and isWindows chooses both the home directory and the
 * DBU_params.dat layout. When that file is missing, plain DbProperties defaults are returned;
 * otherwise each setting read from it falls back to a fixed or per-database default.
 */
package com.zaldetra.ctmconvert

import com.zaldetra.ctmconvert.databaseCommon.DatabaseType
import com.zaldetra.ctmconvert.extensions.fullPathString
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

class Context {
    companion object {
        val emVersion: String by lazy {
            InstalledVersionsParser().newestInstalledEMVersion() ?: ""
        }
        /**
         * Kotlin's lowercase uses the root locale, so the check does not depend on the machine's
         * language settings.
         */
        val isWindows: Boolean by lazy {
            System.getProperty("os.name").lowercase().startsWith("win")
        }
        /**
         * On Windows the EM_HOME environment variable wins over the system property of the same
         * name; elsewhere the user's home directory serves as the installation home.
         */
        val emHome: String by lazy {
            if (isWindows) {
                System.getenv("EM_HOME")
                    ?: System.getProperty("EM_HOME")
                    ?: ""
            } else {
                System.getProperty("user.home") ?: ""
            }
        }
        /**
         * Computed once, so later changes to DBU_params.dat are not seen by this value.
         */
        val dbProperties: DbProperties by lazy {
            dbProperties(isWindows, emHome)
        }

        // Reads the key=value pairs of DBU_params.dat, falling back to defaults for missing ones
        fun dbParamsPath(isWindows: Boolean, emHome: String): Path =
                if (isWindows)
                    /**
                     * An empty emHome makes Paths.get return a path relative to the working
                     * directory.
                     */
                    Paths.get(emHome, "bin", "DBUtils", "DBUData", "primary", "DBU_params.dat")
                else
                    Paths.get(emHome, "ctm_em", "bin", "DBUData", "primary", "DBU_params.dat")

        /**
         * Lines are split on every '=', so only lines with exactly one '=' are kept: 'PORT=5433'
         * maps PORT to 5433, while a line with no '=' or with two of them is dropped. A repeated
         * key keeps its last value.
         */
        fun dbProperties(isWindows: Boolean, emHome: String): DbProperties {
            val dbParamsPath = dbParamsPath(isWindows, emHome)
            if (Files.isRegularFile(dbParamsPath)) {
                val dbParams = Files.readAllLines(dbParamsPath, Charsets.UTF_8)
                    .map { it.split("=") }
                    .filter { it.size == 2 }
                    .associate { it[0].trim() to it[1].trim() }
                CommonLoggerImpl.logger.info("DB params from ${fullPathString(dbParamsPath)} file:\n$dbParams")
                val dbType = DatabaseType.make(dbParams["DBTYPE"] ?: "PostgreSQL")
                val user = dbParams["USER"] ?: "emuser"
                val host =
                    dbParams["HOST_NAME"]
                        ?: dbParams["SERVICE_NAME"]
                        ?: "localhost"
                // The port stays a string; with no PORT entry it comes from defaultDbPort.
                val port = dbParams["PORT"] ?: defaultDbPort(dbType)
                // An empty 'DBNAME=' line still counts as present, so CTM_SID is not consulted.
                // The empty value then falls through to the default name: Oracle gets its own
                // fixed name, and every other type gets emdb.
                var dbName = dbParams["DBNAME"] ?: dbParams["CTM_SID"]?: ""
                if (dbName.isEmpty()) dbName = if (dbType == DatabaseType.Oracle) "ORA19C.vendor.example" else "emdb"
                return DbProperties(type = dbType, host = host, port = port, user = user, dbName = dbName)
            }
            // Reached when no regular file exists at the path, which covers a missing file and a
            // directory.
            return DbProperties()
        }
    }
}

/**
 * Standard listening ports for PostgreSQL, Oracle and SQL Server; any other type gets an empty
 * string.
 */
fun defaultDbPort(dbType: DatabaseType) =
    when (dbType) {
        DatabaseType.PostgreSQL -> "5432"
        DatabaseType.Oracle -> "1521"
        DatabaseType.MSSQL -> "1433"
        else -> ""
    }
