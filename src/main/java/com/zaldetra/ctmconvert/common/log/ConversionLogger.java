/*
 * Returns the java.util.logging logger for conversion messages; every call asks for the same fixed
 * name.
 */
package com.zaldetra.ctmconvert.common.log;

import java.util.logging.Logger;

public class ConversionLogger {

    public static Logger getLogger() {
        return Logger.getLogger("com.zaldetra.ctmconvert.conversion");
    }
}
