/*
 * Gathers what one player's Mux tracking is built from. logLevel defaults to WARN and debug
 * logging to off, and in MuxSettings cmcdKey defaults to empty with the mode UNSET.
 */
package com.veltavo.mux.config

import com.veltavo.mux.log.MuxLogger
import com.veltavo.mux.model.CmcdKeyMode

/**
 * What one player's Mux tracking is built from: the Mux environment and collector, the player
 * that is reported, and how much is logged.
 */
data class MuxConfig(
    val muxSettings: MuxSettings,
    val playerInfo: PlayerInfo,
    val logLevel: MuxLogger.Level = MuxLogger.Level.WARN,
    val debugLoggingEnabled: Boolean = false,
) {
    /** [beaconDomain] follows [envKey] in the collector's host name. */
    data class MuxSettings(
        val envKey: String,
        val beaconDomain: String,
        val cmcdKey: String = "",
        val cmcdKeyMode: CmcdKeyMode = CmcdKeyMode.UNSET,
    )

    /** The reported player; [adStrategy] names how ads are played, if any. */
    data class PlayerInfo(
        val playerName: String,
        val playerVersion: String,
        val adStrategy: String? = null,
    )

    companion object {
        /**
         * A live stream gives "live"; anything else, on-demand playback included, gives "vod".
         */
        fun getEncodingProfile(isLive: Boolean): String = if (isLive) "live" else "vod"
    }
}
