/*
 * Translates Cast-specific remote player events into the shared event types (SessionAware) that
 * the rest of the player handles. toPlaybackStateEvent picks a target for each event subtype. Some
 * subtypes become fixed events or singleton objects. Others go through the small extension mappers
 * below, which copy the event's fields into the target. No state is kept between calls, so each
 * event maps on its own.
 */
package com.veltavo.player.cast

import com.veltavo.player.common.events.CastRemotePlayerEvent2 as CastEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.TimelineData

/**
 * Map the CastRemotePlayerEvent to the generic PlayerEvent so it can be properly handled
 * */
fun CastRemotePlayerEvent.toPlaybackStateEvent(): SessionAware {
    // The when is returned without an else branch, so adding a new CastRemotePlayerEvent subtype
    // fails to compile until it is mapped here.
    return when (this) {
        is CastRemotePlayerEvent.CastRemoteSessionStarted ->
            this.toCastSessionStarted()
        is CastRemotePlayerEvent.CastRemotePlaybackSessionStart ->
            this.toCastPlaybackSessionStart()
        is CastRemotePlayerEvent.CastRemoteSessionTerminated ->
            this.toCastSessionTerminated()
        is CastRemotePlayerEvent.CastRemotePlaybackCompleted -> {
            toCastPlaybackCompleted()
        }
        is CastRemotePlayerEvent.CastRemotePlayerIdle -> {
            CastEvent.CastSessionIdleEvent
        }
        is CastRemotePlayerEvent.CastRemotePlayerError -> {
            CastEvent.CastSessionIdleEvent
        }
        is CastRemotePlayerEvent.CastRemoteBufferingEnd -> {
            PlayerEvent.PlayerIdleEvent()
        }
        is CastRemotePlayerEvent.CastRemoteBufferingStart -> {
            PlayerEvent.PlayerBufferingEvent()
        }
        is CastRemotePlayerEvent.CastRemotePlaybackProgress -> {
            this.toPlaybackProgressEvent()
        }
        is CastRemotePlayerEvent.CastRemotePaused -> {
            PlayerEvent.PlayerPausedEvent()
        }
        is CastRemotePlayerEvent.CastRemotePlaying -> {
            PlayerEvent.PlayerStoppedEvent()
        }
        is CastRemotePlayerEvent.CastRemotePlaybackDuration -> {
            this.toTimeLineUpdate()
        }
    }
}

/**
 * Stream and content playheads are copied unchanged, and pdtData becomes the playhead's wallClock.
 */
fun CastRemotePlayerEvent.CastRemotePlaybackProgress.toPlaybackProgressEvent() =
    PlaybackProgressEvent(
        PlayheadData(
            streamPlayheadMs = streamPlayheadMs,
            contentPlayheadMs = contentPlayheadMs,
            wallClock = pdtData
        )
    )

/**
 * A session start carries only the device name, which is reported as a device change.
 */
fun CastRemotePlayerEvent.CastRemoteSessionStarted.toCastSessionStarted() =
    CastEvent.CastDeviceChangedEvent(deviceName)

fun CastRemotePlayerEvent.CastRemotePlaybackSessionStart.toCastPlaybackSessionStart() =
    CastEvent.CastSessionStartedEvent(deviceName, contentMetadata)

/**
 * Termination is reported as a position event holding the last cast position in milliseconds,
 * without a separate session-ended event.
 */
fun CastRemotePlayerEvent.CastRemoteSessionTerminated.toCastSessionTerminated() =
    CastEvent.CastPositionEvent(lastCastPositionMs)

/**
 * This is a plain top-level function, not an extension, and it always returns the same
 * CastSessionEndedEvent object.
 */
fun toCastPlaybackCompleted() =
        CastEvent.CastSessionEndedEvent

/**
 * Builds a single flat timeline starting at 0 with an empty discontinuity id, no children and
 * empty data. The same duration is used for both the timeline length and contentDurationMs.
 */
fun CastRemotePlayerEvent.CastRemotePlaybackDuration.toTimeLineUpdate() =
    TimelineUpdatedEvent(
        Timeline(
            discontinuityId = "",
            startTime = 0,
            duration = duration,
            getData = { TimelineData.empty },
            createChildren = {}
        ),
        contentDurationMs = duration,
    )
