// Stand-in for the Mux Data SDK's view monitor (SDK not served; shortened names as the callers use
// them): turns each dispatched event into a beacon with the view's data and the player's state, and
// POSTs it through the host's network interface to {envKey}{beaconDomain}. Time updates only move
// the playhead.
package com.mux.stats.sdk.muxstats

import com.mux.stats.sdk.core.events.EventListener
import com.mux.stats.sdk.core.events.a as Event
import com.mux.stats.sdk.core.events.i as InternalError
import com.mux.stats.sdk.core.events.playback.h0 as TimeUpdate
import com.mux.stats.sdk.core.events.playback.v as PlaybackEvent
import com.mux.stats.sdk.core.k as CustomOptions
import com.mux.stats.sdk.core.model.e as CustomerData
import java.util.Hashtable
import java.util.UUID
import org.json.JSONObject

class i(
    private val player: f,
    private val playerName: String,
    private var customerData: CustomerData,
    private val options: CustomOptions,
) : EventListener {
    private val viewId = UUID.randomUUID().toString()
    private var sequence = 0
    private var screenWidth = 0
    private var screenHeight = 0
    private var debug = false
    private var released = false

    /** Logs each beacon when [debug] is on. */
    fun h(debug: Boolean, @Suppress("UNUSED_PARAMETER") verbose: Boolean) {
        this.debug = debug
    }

    /** Stops sending. */
    fun o() {
        released = true
    }

    /** Replaces the view's customer data. */
    fun p(data: CustomerData) {
        customerData = data
    }

    fun s(width: Int, height: Int) {
        screenWidth = width
        screenHeight = height
    }

    override fun handle(event: Event) {
        if (released || event is TimeUpdate) return
        val network = networkRequest ?: return
        val body = JSONObject(beacon(event)).toString()
        if (debug) println("mux beacon: $body")
        network.b(options.beaconDomain, customerData.envKey, body, Hashtable(), null)
    }

    /** Beacons go out one by one, so nothing is held back. */
    override fun flush() = Unit

    private fun beacon(event: Event): Map<String, Any?> = linkedMapOf<String, Any?>(
        "event" to event.type,
        "env_key" to customerData.envKey,
        "view_id" to viewId,
        "sequence" to ++sequence,
        "time" to event.time,
        "player_name" to playerName,
        "playhead_ms" to player.getCurrentPosition(),
        "paused" to player.o(),
        "player_width" to player.A(),
        "player_height" to player.f(),
        "screen_width" to screenWidth,
        "screen_height" to screenHeight,
        "source_width" to player.h(),
        "source_height" to player.d(),
        "source_bitrate" to player.n(),
        "source_duration_ms" to player.r(),
        "frame_rate" to player.B(),
    ).apply {
        putAll(customerData.fields())
        device?.let { putAll(it.deviceFields()) }
        (event as? PlaybackEvent)?.bandwidthMetricData?.let { putAll(it.values) }
        if (event is InternalError) {
            put("error_code", event.errorCode)
            put("error_message", event.errorMessage)
            put("error_context", event.errorContext)
        }
    }.filterValues { it != null }

    companion object {
        @Volatile
        private var device: HostDevice? = null

        @Volatile
        private var networkRequest: d? = null

        /** Sets the host device all monitors report. */
        @JvmStatic
        fun q(hostDevice: HostDevice) {
            device = hostDevice
        }

        /** Sets the host network interface all monitors send through. */
        @JvmStatic
        fun r(network: d) {
            networkRequest = network
        }
    }
}
