/*
 * Extension helpers that read a Playable's stream infos: picking a stream by type, its stream
 * mode, DVR availability and the lead-in before the main period. MediaItem variants delegate to
 * the item's playable, so both answer alike.
 */
package com.veltavo.player.common.models

/** Name of the playback session feature that allows seeking back in a live stream. */
private const val DVR_FEATURE = "dvr"

/**
 * The stream of the given [type], or null when the playable has none.
 */
fun Playable.getStreamInfo(type: StreamInfo.Type): StreamInfo? = streamInfos.firstOrNull { it.type == type }

/**
 * Null when the playable has no PRIMARY stream; when several streams share that type, the first in
 * list order is used.
 */
fun Playable.primaryStreamInfo(): StreamInfo? = getStreamInfo(StreamInfo.Type.PRIMARY)

/** The stream of the given [type] of the item's playable, or null when it has none. */
fun MediaItem.getStreamInfo(type: StreamInfo.Type): StreamInfo? = playable.getStreamInfo(type)

/**
 * Stream mode of the stream of the given [type]; a playable without such a stream plays as VOD.
 */
fun Playable.getStreamMode(type: StreamInfo.Type): StreamMode = getStreamInfo(type)?.streamMode ?: StreamMode.Vod

/**
 * DVR (seeking back in a live stream) is on unless the session config turns its feature off.
 */
val Playable.isDVREnabled: Boolean
    get() = (playbackSessionConfig ?: primaryStreamInfo()?.playbackSessionConfig)
        ?.features?.firstOrNull { it.name == DVR_FEATURE }?.enabled ?: true

/**
 * Same result as the Playable property, reached through the item's playable.
 */
fun MediaItem.isDVREnabled(): Boolean = playable.isDVREnabled

/** True for a fallback source, played when the primary one failed. */
fun StreamInfo.isFallback(): Boolean = type == StreamInfo.Type.FALLBACK

/** Period type of the main content; other periods (e.g. "promo") play before or around it. */
private const val MAIN_PERIOD_TYPE = "main"

/**
 * Milliseconds of stream that play before the main content: the summed durations of the periods
 * ahead of the first "main" period. No stream info, no periods or no main period give 0.
 */
fun StreamInfo?.getPreMainContentDurationMs(): Long {
    val periods = this?.periods.orEmpty()
    // Example: periods promo(5000), ad(3000), main give mainIndex 2, so the result is 5000 + 3000
    // = 8000.
    val mainIndex = periods.indexOfFirst { it.type == MAIN_PERIOD_TYPE }
    // Covers both -1 (no main period) and 0 (main comes first): nothing plays ahead.
    if (mainIndex <= 0) return 0L
    return periods.take(mainIndex).sumOf { it.duration }
}
