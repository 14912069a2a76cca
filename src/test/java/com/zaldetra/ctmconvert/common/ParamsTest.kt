/*
 * Checks how Params.datacenterName is chosen and written back, using the shared Params and
 * SettingsTable singletons. The AfterTest hook clears the conversion name, the server name setting
 * and the SaaS flag so later tests start unset.
 */
package com.zaldetra.ctmconvert.common

import com.zaldetra.ctmconvert.services.settings.SettingsBooleanKeys
import com.zaldetra.ctmconvert.services.settings.SettingsStringKeys
import com.zaldetra.ctmconvert.services.settings.SettingsTable
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

class ParamsTest {
    private val params = Params.instance()
    private val settings = SettingsTable.instance()

    @AfterTest
    fun reset() {
        params.conversionName = null
        settings.setProperty(SettingsStringKeys.DS_CONTROLM_SERVER_NAME, null)
        settings.setBoolean(SettingsBooleanKeys.SAAS, false)
    }

    @Test
    fun `the datacenter name comes from the conversion, else the settings table, else the default`() {
        // The expected default is the host name, or DATACENTER when that name is empty.
        val default = params.hostname.ifEmpty { "DATACENTER" }
        assertEquals(default, params.datacenterName)
        settings.setProperty(SettingsStringKeys.DS_CONTROLM_SERVER_NAME, "from-settings")
        assertEquals("from-settings", params.datacenterName)

        params.conversionName = "params-test"
        assertEquals(default, params.datacenterName) // an empty conversion value does not fall back to the settings
        settings.setBoolean(SettingsBooleanKeys.SAAS, true)
        // With a conversion set and SaaS on, HELIX_SERVER_NAME replaces the conversion's empty
        // value.
        assertEquals(Params.HELIX_SERVER_NAME, params.datacenterName)
        params.datacenterName = "ctm-prod"
        assertEquals("ctm-prod", params.datacenterName)
        params.conversionName = null
        assertEquals("ctm-prod", params.datacenterName) // the setter also wrote the settings table
    }
}
