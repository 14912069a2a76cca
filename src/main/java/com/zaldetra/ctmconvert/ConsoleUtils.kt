/*
 * Colors text with ANSI escape codes for the terminal and reads a yes/no answer from standard
 * input.
 */
package com.zaldetra.ctmconvert

import java.util.Scanner

/**
 * The trailing code 0 resets every style, so the color does not spill into later text.
 */
private fun String.ansi(code: String) = "\u001b[${code}m$this\u001b[0m"

fun String.red() = ansi("0;91")
fun String.green() = ansi("0;92")
fun String.yellow() = ansi("0;93")
fun String.bold() = ansi("1")

/**
 * JvmName avoids a JVM clash with the String extensions of the same name, which also compile to
 * static methods taking one String.
 */
@JvmName("redText") fun red(text: String) = text.red()
@JvmName("yellowText") fun yellow(text: String) = text.yellow()
@JvmName("boldText") fun bold(text: String) = text.bold()
fun blue(text: String) = text.ansi("0;94")
fun bgGray(text: String) = text.ansi("100")

/**
 * Asks until the answer is Y or N (any case); true for Y.
 */
fun readYesNoFromConsole(printer: Printer, message: String): Boolean {
    val scanner = Scanner(System.`in`)
    while (true) {
        printer.print(message)
        // Any other answer, such as an empty line, asks again.
        when (scanner.nextLine().trim().uppercase()) {
            "Y" -> return true
            "N" -> return false
        }
    }
}
