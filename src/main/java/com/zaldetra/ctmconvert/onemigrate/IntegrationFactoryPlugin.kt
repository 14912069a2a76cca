/*
 * Describes one plugin as an immutable data class with value equality.
 */
package com.zaldetra.ctmconvert.onemigrate

data class IntegrationFactoryPlugin(
    val id: String,
    val packageSubdir: String,
    val preservedJsonTypePrefixes: Set<String>,
    val displayName: String,
)
