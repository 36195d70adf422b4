/*
 * Declares how player-side events, such as session start, player events, track changes, cast
 * start, seeks and progress, become coordinator PlaybackEvents, mostly as extension functions on
 * the player event types. Most mappings take a Playhead, giving the stream position and PDT at
 * which the event is reported. Several return nullable types, so an implementation can emit
 * nothing for an input.
 */
package com.veltavo.adtech.sdk.compat.adapter

import com.veltavo.adtech.core.coordinator.events.CoordinatorEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.sdk.compat.SessionSeekRequest as SeekRequest
import com.veltavo.player.common.events.CastSessionStateEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.events.SelectedTextTrackChangeEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo

/**
 * A mapper to map the video player events into tracking [PlaybackEvent]s.
 */
internal interface AdEventMapper {

    /**
     * Builds the loaded-metadata event from the content metadata, while the playable, stream info
     * and timeline may each be null.
     */
    fun mapSessionStart(
        contentMetadata: ContentMetadata,
        playable: Playable?,
        streamInfo: StreamInfo?,
        timeline: PlaybackTimeline?
    ): PlaybackEvent.LoadedMetadataEvent

    /**
     * The nullable result lets a player event produce no PlaybackEvent at all.
     */
    fun PlayerEvent.mapVideoEvent(playhead: Playhead): PlaybackEvent?

    fun SelectedTextTrackChangeEvent.mapPlaybackState(playhead: Playhead): PlaybackEvent.ClosedCaptionsChangedEvent

    /**
     * Despite its name, this yields a StreamRequestedEvent from the content metadata event, and it
     * needs no playhead.
     */
    fun PlayerEvent.ContentMetadataEvent.mapTimelineEvent(): PlaybackEvent.StreamRequestedEvent

    /**
     * This returns a ContentMetadataRequestedEvent, despite the seek-event name.
     */
    fun PlayerEvent.ContentMetadataEvent.mapSeekEvent(): PlaybackEvent.ContentMetadataRequestedEvent

    /**
     * SeekRequest is the SessionSeekRequest type, renamed by the import alias.
     */
    fun SeekRequest.mapSeekRequest(playhead: Playhead): PlaybackEvent.SeekRequestedEvent

    /**
     * Despite its name, this maps an audio track change to an AudioLanguageChangedEvent, or to
     * null.
     */
    fun SelectedAudioTrackChangeEvent.mapAdEvent(playhead: Playhead): PlaybackEvent.AudioLanguageChangedEvent?

    fun CastSessionStateEvent.CastSessionStartingEvent.mapAdBreakEvent(
        playhead: Playhead
    ): PlaybackEvent.CastConnectedEvent?

    fun mapPlayheadEvent(playhead: Playhead): CoordinatorEvent.PlayheadEvent

    /**
     * Maps a [PlaybackProgressEvent] at the given playhead.
     */
    fun PlaybackProgressEvent.mapContentEvent(playhead: Playhead): PlaybackEvent.ProgressEvent?
}
