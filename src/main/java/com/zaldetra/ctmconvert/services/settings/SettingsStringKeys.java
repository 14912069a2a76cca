/*
 * The string settings that SettingsTable stores and reads by key.
 */
package com.zaldetra.ctmconvert.services.settings;

public enum SettingsStringKeys {
    GUI_VERSION, DS_CONTROLM_SERVER_NAME, ZOS_CONTROLM_SERVER_NAME
}
