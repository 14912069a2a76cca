/*
 * Pairs an integer exit code with an output string as one value.
 */
package com.zaldetra.ctmconvert.onemigrate

data class ExternalToolResult(
    val exitCode: Int,
    val output: String,
)
