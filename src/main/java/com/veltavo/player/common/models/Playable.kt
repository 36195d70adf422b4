package com.veltavo.player.common.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Provides basic semantics for a playable type.
 */
@Serializable
data class Playable(
    /**
     * A string which identifies the content.
     */
    val contentId: String,
    /**
     * Source information which is required by a player for playback of a specific stream
     */
    val streamInfos: List<StreamInfo>,
    /**
     * A time offset in milliseconds at which the playback is about to end, or null if unknown.
     */
    val videoAboutToEndMs: Long? = null,
    /**
     * Timeline payload.
     */
    val timelinePayload: String? = null,
    /**
     * Playable extra fields; not serialized.
     */
    @Transient
    val extras: Map<String, Any>? = null,
    val playbackSessionConfig: PlaybackSessionConfig? = null,
    /**
     * Timed markers
     */
    val introMarkers: TimedVideoMarker? = null,
    val recapMarkers: TimedVideoMarker? = null,
    val videoMarkers: List<TimedVideoMarker>? = null,
)
