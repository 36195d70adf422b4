// Stands in for PAL's nonce manager (play-services-pal, not served): holds the nonce made for one
// request and records each playback signal it is sent. Every manager a loader makes is recorded
// in [issued].
package com.google.ads.interactivemedia.pal

import java.util.concurrent.CopyOnWriteArrayList

class NonceManager internal constructor(
    val nonce: String,
    val request: NonceRequest,
) {
    /** The signals sent to this manager, in order: "adClick", "playbackStart", "playbackEnd". */
    val signals: MutableList<String> = CopyOnWriteArrayList()

    fun sendAdClick() {
        signals += "adClick"
    }

    fun sendPlaybackStart() {
        signals += "playbackStart"
    }

    fun sendPlaybackEnd() {
        signals += "playbackEnd"
    }

    companion object {
        val issued: MutableList<NonceManager> = CopyOnWriteArrayList()
    }
}
