package com.zaldetra.ctmconvert.services;

import java.util.Properties;

/**
 * The current project and conversion, with their stored details.
 */
public class ConversionEntitiesService {

    /** The details of the current project, null when there is none. */
    public static Properties getCurrentProjectDetails() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    public static void saveCurrentProjectDetails() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    /** The details of the current conversion, null when there is none. */
    public static Properties getCurrentConversionDetails() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    public static String getCurrentProjectName() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    public static String getCurrentProjectDataDirectory() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    public static String getCurrentConversionName() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    public static void setCurrentConversionName(String conversionName) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }
}
