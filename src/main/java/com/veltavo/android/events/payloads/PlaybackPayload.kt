/*
 * Builds a playback event: the constructor sets the ids, header and checked positions, and setters
 * add optional details such as languages, quality, player mode and planned ads.
 */
package com.veltavo.android.events.payloads

/**
 * A playback event. Positions are in milliseconds and may not be negative.
 */
class PlaybackPayload(
    videoId: String,
    streamProviderSessionId: String,
    streamType: String,
    playbackType: String,
    header: Header,
    playerPosition: Long,
    adType: String,
    contentPosition: Long,
    streamPosition: Long,
) : EventPayload("playback") {
    init {
        put("header", header)
        put("videoId", videoId)
        put("streamProviderSessionId", streamProviderSessionId)
        put("streamType", streamType)
        put("playbackType", playbackType)
        // Each position is checked against zero; e.g. a playerPosition of -1 throws
        // BelowMinimumValueError and no payload is built.
        putAtLeast("playerPosition", playerPosition)
        put("adType", adType)
        putAtLeast("contentPosition", contentPosition)
        putAtLeast("streamPosition", streamPosition)
    }

    /**
     * Written to JSON as its name in lower case, e.g. FULL_SCREEN becomes full_screen.
     */
    enum class PlayerMode { DEFAULT, FULL_SCREEN }

    fun setCollectionId(collectionId: String) = put("collectionId", collectionId)
    fun setClosedCaption(closedCaption: Boolean) = put("closedCaption", closedCaption)
    fun setCaptionLanguage(captionLanguage: String) = put("captionLanguage", captionLanguage)
    fun setAudioLanguage(audioLanguage: String) = put("audioLanguage", audioLanguage)
    fun setPlayerMode(playerMode: PlayerMode) = put("playerMode", playerMode)
    fun setStreamQuality(streamQuality: String) = put("streamQuality", streamQuality)
    /**
     * Both numeric setters use the same zero minimum as the constructor's positions.
     */
    fun setVideoStartTime(videoStartTime: Long) = putAtLeast("videoStartTime", videoStartTime)
    fun setPlannedAds(plannedAds: Short) = putAtLeast("plannedAds", plannedAds)
}
