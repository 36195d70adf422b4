/*
 * Test rule plus shared Robolectric helpers. Before each test the rule starts a LunaBackendStandIn
 * and writes its URL into the app's preferences; after the test it closes the backend.
 * startSession opens the Luna session through the Koin-provided LunaSessionStarter and pumps the
 * main looper until it completes, so it needs Koin to be started. The companion's helpers walk
 * view trees, put contexts on Wi-Fi, and poll the looper for a condition, because answers come
 * from other threads.
 */
package com.veltavo.tve

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import lunabackend.LunaBackendStandIn
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in for a test and points the app's URL setting at it. */
class BackendRule : ExternalResource() {
    /**
     * Set in before(); reading it before the rule has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var backend: LunaBackendStandIn

    override fun before() {
        backend = LunaBackendStandIn().start()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // commit() writes synchronously, so the URL is in place before the app reads the setting.
        LunaSessionStarter.preferences(app).edit().putString(LunaSessionStarter.PREF_API_URL, backend.url).commit()
    }

    override fun after() = backend.close()

    /** Opens the Luna session against the stand-in, as the splash screen does. */
    fun startSession() {
        var done = false
        // Success sets the flag that idleUntil polls; an error is rethrown from the error
        // callback.
        org.koin.core.context.GlobalContext.get().get<LunaSessionStarter>().start().subscribe({ done = true }, { throw it })
        idleUntil { done }
    }

    companion object {
        /** The texts shown under [view], in layout order. */
        fun texts(view: android.view.View): List<String> = when {
            // A hidden view contributes no text, and neither do its children, whatever their own
            // visibility.
            !view.isShown -> emptyList()
            view is android.widget.TextView -> listOf(view.text.toString())
            // Children are visited in index order, which gives the layout order of the returned
            // texts.
            view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** [view] and every view under it. */
        fun views(view: android.view.View): List<android.view.View> =
            listOf(view) + ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

        /** Puts [contexts] on Wi-Fi: the app's player streams over no mobile data. */
        fun onWifi(vararg contexts: android.content.Context) = contexts.forEach { context ->
            val connectivity = context.getSystemService(android.net.ConnectivityManager::class.java)!!
            val wifi = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(wifi).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(wifi).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // Overrides the capabilities of the currently active network, so the app sees that
            // network as validated Wi-Fi with internet.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        }

        /** Runs the main looper until [done] holds (answers come on other threads), at most 10 s. */
        fun idleUntil(done: () -> Boolean) {
            // At most 200 rounds with 50 ms sleeps, which is about the 10 s bound.
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                // The sleep gives background threads time to post their answers to the looper.
                Thread.sleep(50)
            }
            throw AssertionError("condition not met in time")
        }
    }
}
