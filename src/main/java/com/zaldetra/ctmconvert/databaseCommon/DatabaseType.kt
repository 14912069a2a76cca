/*
 * Lists the database kinds and maps text to one of them case-insensitively.
 */
package com.zaldetra.ctmconvert.databaseCommon

enum class DatabaseType {
    MSSQL,
    PostgreSQL,
    Oracle,
    H2,
    UNKNOWN;

    companion object {
        fun make(value: String) : DatabaseType {
            return try {
                // PGSQL is an alias for PostgreSQL. Any other text that matches no constant makes
                // first throw, so make returns UNKNOWN.
                if (value.equals("PGSQL", true))
                    PostgreSQL
                else
                    DatabaseType.values().first { it.name.equals(value, true) }
            } catch (e: Exception) {
                UNKNOWN
            }
        }
    }
}
