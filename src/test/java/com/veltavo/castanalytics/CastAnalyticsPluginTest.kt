/*
 * Builds a BuiltPlayer with a CastPluginFactory and a CastSenderController, starts a session on
 * the shared CastContext, and reads the custom data of the load requests recorded on the session's
 * remote media client. The advertising id comes from a BehaviorSubject placed in the app metadata
 * extras. Pushing a new value between two loads shows that each load reads the subject's current
 * value.
 */
package com.veltavo.castanalytics

import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.cast.framework.CastContext
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.cast.data.SonicCastConnectionMetadata
import com.veltavo.player.castsender.CastSenderController
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.plugin.AppMetadata
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The cast analytics plugin, created by the player from its plugin creators, puts the app's
 * metadata and the latest advertising id into the custom data of each cast load. Same sandbox as
 * the other cast tests (see CastSenderControllerTest).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CastAnalyticsPluginTest {
    /**
     * A BehaviorSubject holds its latest value, so every load reads ad-1 until onNext replaces it.
     */
    private val advertisingId = BehaviorSubject.createDefault("ad-1")
    private val appMetadata = object : AppMetadata {
        // The subject rides in the extras under ADVERTISING_ID_SUBJECT. The test expects its value
        // to appear as advertisingId and the key itself to be absent from the custom data.
        override fun extras(): Map<String, Any> =
            mapOf("appName" to "tve", "appVersion" to "5.1", "ADVERTISING_ID_SUBJECT" to advertisingId)
    }
    private val controller = CastSenderController(
        SonicCastConnectionMetadata("127.0.0.1", "token-1", "realm-1", "site-1", "app-1"),
        ApplicationProvider.getApplicationContext()
    ).also { it.init("RECEIVER1", false) }
    private val built = BuiltPlayer(
        plugins = listOf(CastPluginFactory(ApplicationProvider.getApplicationContext(), appMetadata))
    ) { StreamInfo("http://127.0.0.1:1/a.mpd", StreamMode.Vod, MediaRepresentationType.DASH) }
    private val castContext = CastContext.getSharedInstance(ApplicationProvider.getApplicationContext())

    @After
    fun tearDown() {
        // Ends the session before destroying the controller and closing the player, so the shared
        // CastContext holds no session when the next test starts.
        castContext.sessionManager.endCurrentSession(true)
        controller.destroy()
        built.close()
    }

    @Test
    fun `cast loads carry the app metadata and the latest advertising id`() {
        built.build(castSenderController = controller)
        castContext.sessionManager.startSession(castContext.device)
        val client = castContext.sessionManager.currentCastSession!!.remoteMediaClient

        built.load("content-1")
        // The last recorded load request is the one this load sent, since each load appends to
        // loadRequests.
        val first = client.loadRequests.last().mediaInfo!!.customData!!
        assertEquals("tve", first.getString("appName"))
        assertEquals("5.1", first.getString("appVersion"))
        assertEquals("ad-1", first.getString("advertisingId"))
        assertFalse(first.has("ADVERTISING_ID_SUBJECT"))

        advertisingId.onNext("ad-2")
        built.load("content-2")
        val second = client.loadRequests.last().mediaInfo!!.customData!!
        assertEquals("content-2", client.loadRequests.last().mediaInfo!!.contentId)
        assertEquals("ad-2", second.getString("advertisingId"))
        // token-1 is the token given to SonicCastConnectionMetadata above, so connection data
        // reaches the custom data alongside the app metadata.
        assertEquals("token-1", second.getString("token"))
    }
}
