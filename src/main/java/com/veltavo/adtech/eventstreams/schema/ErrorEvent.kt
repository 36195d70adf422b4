/*
 * Playback event schema over EventSchema: its type, whether the playhead is in an ad, the player
 * position read from the inherited stream position, the paused state, optional viewing settings
 * and the planned ad count.
 */
package com.veltavo.adtech.eventstreams.schema

/**
 * A playback event of the content or of an ad: start, pause, seek, buffering, progress, stop.
 */
interface ErrorEvent : EventSchema {
    val type: PlaybackEventType

    /** The playhead is in an ad ("ad") or in the content ("content"). */
    fun adType(): String

    /** Position of the player in milliseconds. */
    fun playerPosition(): Long = streamPosition.millis

    /** The player was not playing when the event happened (paused, seeking, buffering). */
    fun isPaused(): Boolean

    /**
     * These default to null, so an implementer overrides only those it has; fullScreen below has
     * no default and must always be given, even if as null.
     */
    fun collectionId(): String? = null
    fun closedCaption(): Boolean? = null
    fun captionLanguage(): String? = null
    fun audioLanguage(): String? = null
    fun fullScreen(): Boolean?
    fun streamQuality(): String? = null

    /** Milliseconds from the playback request to the start; null for other events. */
    fun videoStartTime(): Double?

    /** Number of ads planned for the stream. */
    fun plannedAds(): Int

    enum class PlaybackEventType {
        START,
        RESUME,
        PROGRESS,
        PAUSE_START,
        PAUSE_STOP,
        SEEK_START,
        SEEK_STOP,
        BUFFER_START,
        BUFFER_STOP,
        STOP,
        COMPLETE,
        STREAM_COMPLETE,
    }
}
