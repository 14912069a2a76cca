/*
 * Appends timestamped stack traces or messages to logs/conversion_exceptions.log under the working
 * folder. Both public methods go through write, which creates the folder when needed and appends
 * to the file.
 */
package com.zaldetra.ctmconvert.common;

import com.zaldetra.ctmconvert.common.log.ConversionLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

/**
 * Writes handled exceptions and error messages to the conversion exception file.
 */
public class ExceptionHandler {

    /** The conversion exception log, appended to by every call. */
    public static final Path EXCEPTION_FILE = Path.of(Globs.HOME_DIR, "logs", "conversion_exceptions.log");

    public static void writeToExceptionFile(Exception exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        write(stackTrace.toString());
    }

    public static void writeToExceptionFile(String message) {
        // A printed stack trace already ends with a line separator, so only plain messages get one
        // added.
        write(message + System.lineSeparator());
    }

    private static void write(String text) {
        try {
            Files.createDirectories(EXCEPTION_FILE.getParent());
            Files.writeString(EXCEPTION_FILE, LocalDateTime.now() + " " + text, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // A failure to write is logged and not rethrown, so callers go on.
            ConversionLogger.getLogger().severe("Unable to write to " + EXCEPTION_FILE + ": " + e.getMessage());
        }
    }
}
