/*
 * Sends user-facing messages to the console, to the log, or to several targets at once.
 * ConsolePrinter timestamps its lines and keeps a flag so that a message following an in-place
 * progress line starts on a fresh line. LoggerPrinter strips color codes before handing text to
 * CommonLogger. CompositePrinter forwards each call to each of its printers in the order given.
 */
package com.zaldetra.ctmconvert

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Output of the tools: the console, the log file, or both through CompositePrinter.
 */
interface Printer {
    fun print(message: String)
    fun error(message: String)
    /** Shows a line that the next progress line or message replaces. */
    fun printProgressBar(message: String)
    fun printWithoutTimestamp(message: String)
}

object ConsolePrinter : Printer {
    private val timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    /**
     * Set by printProgressBar and cleared by the next full line. Both paths are synchronized on
     * the object, so the flag and the output stay in step across threads.
     */
    private var progressShown = false

    private fun timestamp() = "[${LocalDateTime.now().format(timeFormatter)}]"

    @Synchronized
    private fun line(text: String) {
        // A message after a progress line starts on a line of its own.
        if (progressShown) println()
        progressShown = false
        println(text)
    }

    override fun print(message: String) = line("${timestamp()} $message")

    override fun error(message: String) = line("${timestamp()} ${red(message)}")

    @Synchronized
    override fun printProgressBar(message: String) {
        // \r returns to the start of the line without a newline, so the next progress text is
        // drawn over this one.
        kotlin.io.print("\r$message")
        progressShown = true
    }

    override fun printWithoutTimestamp(message: String) = line(message)
}

class LoggerPrinter(private val logger: CommonLogger) : Printer {
    /**
     * Matches color escapes such as those written by red() in ConsoleUtils, for example ESC[0;91m
     * and the reset ESC[0m.
     */
    private val ansiCodes = Regex("\u001b\\[[0-9;]*m")

    private fun plain(message: String) = message.replace(ansiCodes, "")

    override fun print(message: String) = logger.info(plain(message))
    override fun error(message: String) = logger.error(plain(message))
    /**
     * Each progress update becomes an ordinary info entry in the log.
     */
    override fun printProgressBar(message: String) = logger.info(plain(message))
    override fun printWithoutTimestamp(message: String) = logger.info(plain(message))
}

class CompositePrinter(private val printers: Array<out Printer>) : Printer {
    /**
     * For example, CompositePrinter(ConsolePrinter, LoggerPrinter(logger)) shows each message on
     * screen and also writes it to the log.
     */
    constructor(first: Printer, vararg others: Printer) : this(arrayOf(first, *others))

    override fun print(message: String) = printers.forEach { it.print(message) }
    override fun error(message: String) = printers.forEach { it.error(message) }
    override fun printProgressBar(message: String) = printers.forEach { it.printProgressBar(message) }
    override fun printWithoutTimestamp(message: String) = printers.forEach { it.printWithoutTimestamp(message) }
}
