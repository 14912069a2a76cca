package com.zaldetra.ctmconvert.services.settings;

public enum SettingsBooleanKeys {
    SAAS;

    /** True when the conversion targets SaaS. */
    public static boolean isSaas() {
        return SettingsTable.instance().getBoolean(SAAS);
    }
}
