/*
 * Two flags with derived views: the ssb properties repeat them under other names, and each method
 * returns one flag or their OR. For example vodEnabled true and liveEnabled false gives isEnabled
 * true, isBeaconDispatchDisabled true and isVideoViewDisabled false.
 */
package com.veltavo.adtech.ssaibeaconing

/**
 * Per stream kind, whether the client takes over the SSAI beaconing of the stream (server
 * beaconing suspended): the client-side beacons, the FreeWheel video view and the pings are then
 * sent from the app. Shared by the client-side beaconing, video view and ping modules and by the
 * Sonic playback request.
 *
 * @property vodEnabled for VOD streams
 * @property liveEnabled for live (simulcast, start-over) streams
 */
data class SsaiBeaconingConfig(
    val vodEnabled: Boolean,
    val liveEnabled: Boolean,
) {
    /**
     * Always equal to vodEnabled, as ssbEnabledForLive is to liveEnabled; equals and copy use only
     * the two constructor flags.
     */
    val ssbEnabledForVod: Boolean
        get() = vodEnabled

    val ssbEnabledForLive: Boolean
        get() = liveEnabled

    /** True when beaconing is taken over for either stream kind. */
    fun isEnabled(): Boolean = vodEnabled || liveEnabled

    /** The server's video view is off for live streams: the client reports it. */
    fun isVideoViewDisabled(): Boolean = liveEnabled

    /** The server's beacon dispatch is off for VOD streams: the client sends the beacons. */
    fun isBeaconDispatchDisabled(): Boolean = vodEnabled
}
