/*
 * Holds five String settings; private, so usable only within this file.
 */
package com.zaldetra.ctmconvert.databaseCommon

private data class HaConfig(
    val installHost: String,
    val httpsPort: String,
    val futureUse3: String,
    val futureUse4: String,
    val installMode: String
)
