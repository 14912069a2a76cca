package com.zaldetra.ctmconvert.services.settings;

public enum SettingsBooleanKeys {
    ;

    /** True when the conversion targets SaaS. */
    public static boolean isSaas() {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }
}
