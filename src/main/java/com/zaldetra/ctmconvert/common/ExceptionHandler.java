package com.zaldetra.ctmconvert.common;

/**
 * Writes handled exceptions and error messages to the conversion exception file.
 */
public class ExceptionHandler {

    public static void writeToExceptionFile(Exception exception) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    public static void writeToExceptionFile(String message) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }
}
