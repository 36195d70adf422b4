// Stands in for the OM SDK's media events (OMSDK for Android, not served): each playback event is
// recorded on its session, with its values.
package com.iab.omid.library.discovery2.adsession.media

import com.iab.omid.library.discovery2.adsession.AdSession

enum class InteractionType { CLICK, INVITATION_ACCEPTED }

enum class PlayerState { MINIMIZED, COLLAPSED, NORMAL, EXPANDED, FULLSCREEN }

enum class Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }

class VastProperties private constructor(val isSkippable: Boolean, val skipOffset: Float?, val isAutoPlay: Boolean, val position: Position) {
    companion object {
        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) =
            VastProperties(false, null, isAutoPlay, position)
    }
}

class MediaEvents private constructor(private val session: AdSession) {

    /**
     * The volume is not checked here, while the SDK also refuses one outside 0 to 1.
     */
    fun start(duration: Float, mediaPlayerVolume: Float) {
        require(duration > 0) { "Invalid Media duration" }
        session.record("start duration=$duration volume=$mediaPlayerVolume")
    }

    fun firstQuartile() = session.record("firstQuartile")

    fun midpoint() = session.record("midpoint")

    fun thirdQuartile() = session.record("thirdQuartile")

    fun complete() = session.record("complete")

    fun pause() = session.record("pause")

    fun resume() = session.record("resume")

    fun bufferStart() = session.record("bufferStart")

    fun bufferFinish() = session.record("bufferFinish")

    fun skipped() = session.record("skipped")

    fun volumeChange(mediaPlayerVolume: Float) = session.record("volumeChange $mediaPlayerVolume")

    fun playerStateChange(playerState: PlayerState) = session.record("playerStateChange $playerState")

    fun adUserInteraction(interactionType: InteractionType) = session.record("adUserInteraction $interactionType")

    companion object {
        // Accepts any session, while the SDK requires one whose media events owner is NATIVE and
        // that has not yet started.
        @JvmStatic
        fun createMediaEvents(session: AdSession): MediaEvents = MediaEvents(session)
    }
}
