/*
 * Sends the tool's log through one java.util.logging logger that appends to a file under logs,
 * tagging each line with the prefix last set on this shared object.
 */
package com.zaldetra.ctmconvert

import java.nio.file.Files
import java.nio.file.Paths
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

interface CommonLogger {
    fun info(message: String)
    fun error(message: String, exception: Throwable? = null)
}

/**
 * Writes the tool's log to logs/ctm-saas-migrate.log under the working directory. Every line
 * carries the current prefix (a server name or a phase) when one is set.
 */
object CommonLoggerImpl : CommonLogger {
    /**
     * Built on first use, which is also when the logs directory is created, so a failure there
     * surfaces on the first log call.
     */
    val logger: Logger by lazy {
        Logger.getLogger("ctm-saas-migrate").apply {
            // Stops records from also reaching the root logger's console handler.
            useParentHandlers = false
            Files.createDirectories(Paths.get("logs"))
            // true appends to an existing file instead of truncating it.
            addHandler(FileHandler("logs/ctm-saas-migrate.log", true).apply { formatter = LineFormatter })
        }
    }

    var prefix: String = ""

    private fun withPrefix(message: String) = if (prefix.isEmpty()) message else "[$prefix] $message"

    override fun info(message: String) = logger.info(withPrefix(message))

    override fun error(message: String, exception: Throwable?) =
        logger.log(Level.SEVERE, withPrefix(message), exception)

    /**
     * Writes the time as an ISO instant, then the level and message, then the stack trace if there
     * is one.
     */
    private object LineFormatter : Formatter() {
        override fun format(record: LogRecord): String =
            "${java.time.Instant.ofEpochMilli(record.millis)} ${record.level} ${record.message}\n" +
                (record.thrown?.stackTraceToString() ?: "")
    }
}
