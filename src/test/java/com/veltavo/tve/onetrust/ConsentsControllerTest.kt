/*
 * Checks that ConsentsController opens the consent SDK's preference centre only once the saved
 * config enables consent and carries the SDK's set-up. The test saves three configs in turn into
 * the shared GetConfigUseCase and calls showConsentPreferences after each. It then reads the SDK's
 * recorded start requests and shown screens, and the browse events sent.
 */
package com.veltavo.tve.onetrust

import com.lansano.otpublishers.headless.Public.createdConsentSdks
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.onetrust.consents.ConsentsController
import com.veltavo.tve.presentation.activities.LaunchActivity
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentsControllerTest {

    private val koin get() = GlobalContext.get()

    @Test
    fun thePreferenceCentreOpensOnlyWhenTheConfigTurnsConsentOnWithTheSdksSetUp() {
        val consents = koin.get<ConsentsController>()
        val config = koin.get<GetConfigUseCase>()
        // The most recently created consent SDK, whose recorded calls are checked below.
        val sdk = createdConsentSdks().last()
        val browsed = mutableListOf<BrowseEvent>()
        // Subscribed before any call, so the browse event sent with the centre is caught.
        koin.get<EventTracker>().browseEvents.subscribe { browsed += it }
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Stores the JSON as the config's features object.
        fun save(features: String) = config.saveConfig(Json.parseToJsonElement("""{"features":$features}""").jsonObject)

        // Consent off: nothing is started, the centre does not open.
        save("""{"oneTrust":{"enabled":false,"payload":{"domainId":"d-1"}}}""")
        // Any error passes here; only the missing set-up case below checks the message.
        consents.showConsentPreferences(activity).test().assertError(Throwable::class.java)
        // Consent on without the SDK's set-up: the start fails before reaching the SDK.
        save("""{"oneTrust":{"enabled":true}}""")
        consents.showConsentPreferences(activity).test().assertError { it.message!!.endsWith("config not set") }
        assertTrue(sdk.startRequests.isEmpty() && sdk.preferenceCenterShownIn.isEmpty())

        save("""{"oneTrust":{"enabled":true,"payload":{"storageLocation":"consent.tve.example","domainId":"d-1"}}}""")
        consents.showConsentPreferences(activity).test().assertComplete()
        // The domain id and storage location are handed from the payload to the SDK's start
        // request.
        assertEquals("d-1", sdk.startRequests.last().domainId)
        assertEquals("consent.tve.example", sdk.startRequests.last().params.storageLocation)
        assertEquals(listOf(activity), sdk.preferenceCenterShownIn)
        // Opening the centre is tracked as a browse event titled cmp-light with titleId 0.
        assertEquals(BrowseEvent(title = "cmp-light", titleId = 0), browsed.last())
    }
}
