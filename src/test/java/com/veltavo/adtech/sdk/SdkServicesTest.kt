/*
 * Checks two services from createSdkServices. networkSession turns the ConnectivityManager network
 * callback into NetworkConnectionState values. networkClient's Retrofit client sets the User-Agent
 * from the ad unit id. The first test calls the one callback registered with the shadow
 * ConnectivityManager directly and reads the emitted states through an RxJava test observer. The
 * second sends a real request to a MockWebServer and reads the header it received.
 */
package com.veltavo.adtech.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.network.ConnectedStatePredicate
import com.veltavo.adtech.common.network.NetworkConnectionState
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The SDK's shared services: the connection state from the system's network callbacks and the
 * HTTP client that sends the ad unit id as user agent (server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner::class)
class SdkServicesTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer().apply { start() }

    private interface Probe {
        @GET
        fun get(@Url url: String): Call<ResponseBody>
    }

    private fun config(adUnitId: String) = object : AdConfig {
        override val adUnitId = adUnitId
        override val adMetadata: Platform = Platform.AndroidPlatform(FormFactor.MOBILE_PHONE)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun connectionStateFollowsTheDefaultNetworkCallback() {
        val services = createSdkServices(config("ua"), context)
        val monitor = services.networkSession
        // Reading networkSession twice must give the same instance.
        assertSame(monitor, services.networkSession)
        // The observer subscribes before any callback fires, so each state the callbacks produce
        // is recorded.
        val states = monitor.connectionStream().test()

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // single() expects creating the services to have registered exactly one network callback.
        val callback = shadowOf(cm).networkCallbacks.single()
        val network = ShadowNetwork.newInstance(7)
        val caps = ShadowNetworkCapabilities.newInstance()
        // With internet but not validated, the first state has isValidated = false; the same
        // capabilities object then gains VALIDATED for the second callback.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        callback.onCapabilitiesChanged(network, caps)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        callback.onCapabilitiesChanged(network, caps)
        // Losing the network yields DisconnectedState.
        callback.onLost(network)

        states.assertValues(
            NetworkConnectionState.ConnectedStatus(hasInternet = true, isValidated = false),
            NetworkConnectionState.ConnectedStatus(hasInternet = true, isValidated = true),
            NetworkConnectionState.DisconnectedState,
        )
        // Only a validated network with internet counts as online for retries.
        assertFalse(ConnectedStatePredicate.test(states.values()[0]))
        assertTrue(ConnectedStatePredicate.test(states.values()[1]))
        assertFalse(ConnectedStatePredicate.test(states.values()[2]))
    }

    @Test
    fun adUnitIdIsSentAsUserAgentAndABlankOneIsNot() {
        // Builds new services for each id, queues a response for the probe, sends it synchronously
        // and returns the User-Agent header the server received.
        fun userAgentSentWith(adUnitId: String): String? {
            server.enqueue(MockResponse().setBody("{}"))
            val retrofit = createSdkServices(config(adUnitId), context).networkClient.client.retrofit
            retrofit.create(Probe::class.java).get(server.url("/probe").toString()).execute()
            return server.takeRequest().getHeader("User-Agent")
        }
        assertEquals("ad-unit-7", userAgentSentWith("ad-unit-7"))
        // A blank id is not sent, so OkHttp's default "okhttp/…" user agent remains.
        assertTrue(userAgentSentWith("  ")!!.startsWith("okhttp/"))
    }
}
