package com.zaldetra.ctmconvert.onequalify

import picocli.CommandLine

/**
 * Hands the message of a failed parse to the command's usage printer and ends the parse with
 * picocli's invalid-input exit code.
 */
class ParameterExceptionHandler(private val onError: (String) -> Unit) : CommandLine.IParameterExceptionHandler {
    override fun handleParseException(ex: CommandLine.ParameterException, args: Array<out String>): Int {
        onError(ex.message ?: "")
        return ex.commandLine.commandSpec.exitCodeOnInvalidInput()
    }
}
