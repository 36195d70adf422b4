/*
 * Gives the playback state events second names nested under one type, so plugin code can write
 * PlaybackStateEvent.X. An alias creates no new class: a check against an alias is a check against
 * the PlayerEvent class it names.
 */
package com.veltavo.player.common.events

/**
 * The playback state events of [PlayerEvent] under the name the player and its plugins use for
 * them: every [PlayerEvent] is a PlaybackStateEvent, and each name below is the [PlayerEvent]
 * class itself, so `is PlaybackStateEvent.ErrorEvent` and `is PlayerEvent.ErrorEvent` match the
 * same events on [PlayerEventObservables.playbackStateEventsObservable].
 */
sealed interface PlaybackStateEvent {
    /** The state before anything was loaded or after observers were reset. */
    typealias IdleEvent = PlayerEvent.PlayerIdleEvent
    /**
     * IdleEvent above and this alias both name PlayerIdleEvent, so either spelling matches the
     * same event.
     */
    typealias PlayerIdleEvent = PlayerEvent.PlayerIdleEvent
    typealias PlayerReadyEvent = PlayerEvent.PlayerReadyEvent
    typealias PlayerBufferingEvent = PlayerEvent.PlayerBufferingEvent
    typealias PlayerStoppedEvent = PlayerEvent.PlayerStoppedEvent
    typealias PlayerCompletedEvent = PlayerEvent.PlayerCompletedEvent
    typealias MediaLoadedEvent = PlayerEvent.MediaLoadedEvent
    typealias PlaybackInfoResolutionEndEvent = PlayerEvent.PlaybackInfoResolutionEndEvent
    typealias ContentMetadataEvent = PlayerEvent.ContentMetadataEvent
    typealias StreamInfoEvent = PlayerEvent.StreamInfoEvent
    typealias ReasonEvent = PlayerEvent.ReasonEvent
    typealias SeekStartEvent = PlayerEvent.SeekStartEvent
    /**
     * Adding an alias here exposes an existing PlayerEvent class; it does not add an event.
     */
    typealias ErrorEvent = PlayerEvent.ErrorEvent
}
