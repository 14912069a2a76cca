package com.zaldetra.ctmconvert.common.log;

import java.util.logging.Logger;

public class ConversionLogger {

    public static Logger getLogger() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }
}
