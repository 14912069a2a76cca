/*
 * Exposed mapping of the CONFIG_HA table; each varchar length limits the stored string.
 */
package com.zaldetra.ctmconvert.databaseCommon

import org.jetbrains.exposed.sql.Table

object Config_ha : Table("CONFIG_HA") {
    /**
     * This is the only column declared without nullable(), so every row needs it.
     */
    val installHost = varchar("INSTALL_HOST", 256)
    val installMode = varchar("INSTALL_MODE", 16).nullable()
    val majorVersion = varchar("MAJOR_VERSION", 128).nullable()
    val fpLevel = varchar("FP_LEVEL", 8).nullable()
    val httpsPort = varchar("HTTPS_PORT", 64).nullable()
    val futureUse3 = varchar("FUTURE_USE3", 256).nullable()
    val futureUse4 = varchar("FUTURE_USE4", 256).nullable()
}
