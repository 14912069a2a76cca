package com.zaldetra.ctmconvert.services.settings;

import java.util.Map;
import java.util.HashMap;

/**
 * The conversion settings of this process, kept in memory. An unset string is null and an unset
 * boolean false.
 */
public class SettingsTable {
    private static final SettingsTable INSTANCE = new SettingsTable();
    private final Map<Enum<?>, String> values = new HashMap<>();

    public static SettingsTable instance() {
        return INSTANCE;
    }

    public String getProperty(SettingsStringKeys key) {
        return values.get(key);
    }

    public void setProperty(SettingsStringKeys key, String value) {
        values.put(key, value);
    }

    public boolean getBoolean(SettingsBooleanKeys key) {
        return Boolean.parseBoolean(values.get(key));
    }

    public void setBoolean(SettingsBooleanKeys key, boolean value) {
        values.put(key, String.valueOf(value));
    }
}
