/*
 * Exercises the Automation API client against local servers that StandIn starts from seed files.
 * It covers EM login with user and password, SaaS login with a token, deploying a host group and
 * reading it back, and failures returned as Lefts carrying HTTP codes. Each standIn call starts a
 * fresh server and records it, and the AfterTest hook closes them all.
 */
package com.zaldetra.ctmconvert.aapiclient

import com.zaldetra.ctmconvert.StandIn
import java.net.ServerSocket
import arrow.core.getOrElse
import com.zaldetra.ctmconvert.isAapiAlreadyExistsMessage
import com.zaldetra.ctmconvert.onemigrate.getAapiSaasClient
import com.zaldetra.ctmconvert.onequalify.aapiClientLogin
import io.swagger.client.model.ResourceObj
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

class AAPIClientImplTest {
    private val servers = mutableListOf<StandIn>()

    /** Starts a stand-in with the seed; answers its endpoint. */
    private fun standIn(seed: String) = StandIn(seed).also { servers += it }.emEndpoint + "/automation-api"

    @AfterTest
    fun stop() = servers.forEach { it.close() }

    @Test
    fun `EM login with user and password is accepted, a wrong password refused`() {
        val endpoint = standIn("em-seed.json")
        val (client, token, version) = aapiClientLogin(10.seconds, "emuser", "empass", listOf(endpoint))
        assertEquals(listOf("ctm-prod", "ctm-dev", "ctm-win"), client!!.getServers().getOrNull()!!.map { it.name })
        assertTrue(token.isNotEmpty())
        assertEquals("9.22.100", version)
        // 401 stops the login at once (no prompt for another endpoint)
        assertNull(aapiClientLogin(10.seconds, "emuser", "wrong", listOf(endpoint)).first)
    }

    @Test
    fun `SaaS login with the API token gives the tenant's servers, a wrong token nothing`() {
        val endpoint = standIn("saas-seed.json")
        val (client, servers) = getAapiSaasClient(10.seconds, endpoint, "saas-token")
        assertNotNull(client)
        assertEquals(listOf("ctm-prod", "ctm-dev"), servers.map { it.name })
        // A refused token gives a null client and an empty server list rather than an exception.
        assertEquals(null to emptyList(), getAapiSaasClient(10.seconds, endpoint, "wrong-token"))
    }

    @Test
    fun `a deployed host group is read back and a second deploy answers already exists`() {
        val client = aapiClientLogin(10.seconds, "emuser", "empass", listOf(standIn("em-seed.json"))).first!!
        val hostGroup = """{"hostgroup": "HG_NEW", "agents": ["lnx-dev-01"]}"""
        // deployHostGroup answers an Either, and Right means the deploy was accepted.
        assertTrue(client.deployHostGroup("ctm-dev", "HG_NEW", hostGroup).isRight())
        val read = client.getHostGroups("ctm-dev").getOrElse { error(it.message) }.single { it.hostgroup == "HG_NEW" }
        assertEquals(listOf("lnx-dev-01"), read.agents)
        val again = client.deployHostGroup("ctm-dev", "HG_NEW", hostGroup)
        assertTrue(isAapiAlreadyExistsMessage(again))
        // The repeated deploy is a Left whose API exception carries HTTP 409, which
        // isAapiAlreadyExistsMessage recognizes.
        assertEquals(409, again.leftOrNull()!!.apiException!!.code)
    }

    @Test
    fun `failures are Lefts with the HTTP code, one per resource, and no throw when nothing answers`() {
        val client = aapiClientLogin(10.seconds, "emuser", "empass", listOf(standIn("em-seed.json"))).first!!
        assertEquals(500, client.getFoldersWithSpecifiedFilter("ctm-dev", "DEV_BROKEN").leftOrNull()!!.apiException!!.code)
        val resources = listOf("DB_SLOTS", "NEW_SLOTS").map { ResourceObj().apply { name = it; max = 1 } }
        // Each resource gets its own Either. With em-seed.json, DB_SLOTS comes back Left and
        // NEW_SLOTS Right.
        assertEquals(listOf(true, false), client.deployQuantitativeResources("ctm-prod", resources).map { it.isLeft() })
        // Points the client at a port a ServerSocket has just released, so nothing listens there.
        // The call then yields a Left with code 0 instead of throwing.
        client.apiClient.basePath = "http://localhost:${ServerSocket(0).use { it.localPort }}/automation-api"
        assertEquals(0, client.getServers().leftOrNull()!!.apiException!!.code)
    }
}
