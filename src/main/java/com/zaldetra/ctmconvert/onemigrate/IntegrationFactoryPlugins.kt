/*
 * Defines the single NetBackup plugin entry and a list holding it.
 */
package com.zaldetra.ctmconvert.onemigrate

/**
 * Catalog of known integration factory plugins.
 */
object IntegrationFactoryPlugins {

    val NETBACKUP = IntegrationFactoryPlugin(
        id = "netbackup",
        packageSubdir = "netbackup",
        preservedJsonTypePrefixes = setOf("Job:NetBackup"),
        displayName = "NetBackup",
    )

    /**
     * Keep this after NETBACKUP, because object properties initialize in order and an earlier list
     * would capture null.
     */
    val all: List<IntegrationFactoryPlugin> = listOf(NETBACKUP)
}
