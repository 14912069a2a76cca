package com.zaldetra.ctmconvert.services.settings;

/**
 * The stored conversion settings.
 */
public class SettingsTable {

    public static SettingsTable instance() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    public String getProperty(SettingsStringKeys key) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    public void setProperty(SettingsStringKeys key, String value) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }
}
