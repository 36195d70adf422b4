// Stand-in for the Mux Data core SDK's playback events (SDK not served; the callers import them
// under shortened names). Each carries the type name its beacon reports; v is their base, which can
// carry a network request's measures.
package com.mux.stats.sdk.core.events.playback

import com.mux.stats.sdk.core.events.a as Event
import com.mux.stats.sdk.core.model.b as BandwidthMetric

/** The base of playback events; [playerData] is not used by the stand-in (callers pass null). */
open class v(type: String, @Suppress("UNUSED_PARAMETER") playerData: Any?) : Event(type) {
    var bandwidthMetricData: BandwidthMetric? = null
        private set

    fun p(data: BandwidthMetric) {
        bandwidthMetricData = data
    }
}

class a(playerData: Any?) : v("adbreakend", playerData)
class b(playerData: Any?) : v("adbreakstart", playerData)
class c(playerData: Any?) : v("adended", playerData)
class h(playerData: Any?) : v("adpause", playerData)
class i(playerData: Any?) : v("adplay", playerData)
class j(playerData: Any?) : v("adplaying", playerData)
class n(playerData: Any?) : v("ended", playerData)
class t(playerData: Any?) : v("pause", playerData)
class u(playerData: Any?) : v("play", playerData)
class w(playerData: Any?) : v("playerready", playerData)
class x(playerData: Any?) : v("playing", playerData)
class y(playerData: Any?) : v("rebufferend", playerData)
class z(playerData: Any?) : v("rebufferstart", playerData)
class a0(playerData: Any?) : v("renditionchange", playerData)
class b0(playerData: Any?) : v("requestcanceled", playerData)
class c0(playerData: Any?) : v("requestcompleted", playerData)
class d0(playerData: Any?) : v("requestfailed", playerData)
class f0(playerData: Any?) : v("seeked", playerData)
class g0(playerData: Any?) : v("seeking", playerData)
class h0(playerData: Any?) : v("timeupdate", playerData)
class i0(playerData: Any?) : v("viewend", playerData)
class j0(playerData: Any?) : v("viewinit", playerData)
