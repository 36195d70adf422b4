/*
 * Checks that the Prism SDK is initialised once the session's config enables it, with the app's
 * ids, the PROD environment and ALL_ID privacy mode. It also checks that later saved configs which
 * turn Prism off, or leave out its section, add no init request. PsmSdk.initRequests is measured
 * from its size before the session, so requests left by other tests don't matter.
 */
package com.veltavo.tve.prism

import com.pelmera.psm.PsmSdk
import com.pelmera.psm.utility.model.Environment
import com.pelmera.psm.utility.model.PrivacyMode
import com.veltavo.tve.BackendRule
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrismStartTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun prismStartsOnceTheSessionsConfigTurnsItOnAndNotWhenAConfigTurnsItOff() {
        val before = PsmSdk.initRequests.size
        backend.startSession()
        BackendRule.idleUntil { PsmSdk.initRequests.size > before }
        assertEquals(
            PsmSdk.InitRequest("tve", "tve-everywhere", "tve-android", Environment.PROD, PrivacyMode.ALL_ID, "com.veltavo.dlfgo"),
            PsmSdk.initRequests.last()
        )
        // A later config with Prism off (or without its section) starts nothing more.
        val config = GlobalContext.get().get<GetConfigUseCase>()
        config.saveConfig(Json.parseToJsonElement("""{"features":{"prismJS":{"enabled":false}}}""").jsonObject)
        config.saveConfig(Json.parseToJsonElement("""{"features":{}}""").jsonObject)
        // before + 1 means the session's single init and none from the two saves above.
        assertEquals(before + 1, PsmSdk.initRequests.size)
    }
}
