/*
 * Carries an API client, version and token, plus optional error code.
 */
package com.zaldetra.ctmconvert.onequalify

import com.zaldetra.ctmconvert.AAPIClient

data class ApiLoginInfo(val client: AAPIClient?, val apiVersion: String, val token: String, val errorCode: Int? = null)
