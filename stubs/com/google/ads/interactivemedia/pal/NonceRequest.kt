// Stands in for PAL's nonce request and its builder (play-services-pal, not served; the shortened
// builder names its callers use): the builder keeps each value under the field it sets.
package com.google.ads.interactivemedia.pal

import com.google.android.tv.ads.g

class NonceRequest private constructor(val values: Map<String, Any?>) {
    class Builder {
        private val values = linkedMapOf<String, Any?>()

        private fun set(name: String, value: Any?): Builder = apply { values[name] = value }

        fun c(descriptionUrl: String) = set("descriptionUrl", descriptionUrl)
        fun d(iconsSupported: Boolean) = set("iconsSupported", iconsSupported)
        fun f(omidPartnerName: String) = set("omidPartnerName", omidPartnerName)
        fun g(omidPartnerVersion: String) = set("omidPartnerVersion", omidPartnerVersion)
        fun h(omidVersion: String) = set("omidVersion", omidVersion)
        fun i(tvSignals: g) = set("tvSignals", tvSignals)
        fun j(playerType: String) = set("playerType", playerType)
        fun k(playerVersion: String) = set("playerVersion", playerVersion)
        fun l(ppid: String) = set("ppid", ppid)
        fun m(sessionId: String) = set("sessionId", sessionId)
        fun n(supportedApiFrameworks: Set<Int>) = set("supportedApiFrameworks", supportedApiFrameworks)
        fun o(videoPlayerHeight: Int) = set("videoPlayerHeight", videoPlayerHeight)
        fun p(videoPlayerWidth: Int) = set("videoPlayerWidth", videoPlayerWidth)
        fun q(willAdAutoPlay: Boolean) = set("willAdAutoPlay", willAdAutoPlay)
        fun willAdPlayMuted(willAdPlayMuted: Boolean) = set("willAdPlayMuted", willAdPlayMuted)

        fun build(): NonceRequest = NonceRequest(values.toMap())
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
