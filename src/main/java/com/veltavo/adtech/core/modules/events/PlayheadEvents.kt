/*
 * Groups the playhead events: a marker for a new playhead, and a family of snapshot events. Each
 * snapshot pairs the player's state with one playback position and exposes that position under the
 * names several event interfaces require.
 */
package com.veltavo.adtech.core.modules.events

/**
 * Events of the playhead. [PlayheadStarted] marks the playhead of a newly requested stream (see
 * [StreamEvent.Start]); the others carry where the playhead stands ([playbackPosition]) and whether
 * it is in an ad or a chapter ([adPosition]).
 */
interface PlayheadEvents {

    /**
     * Has no members; StreamEvent.Start implements it, so a stream request also counts as the
     * start of a playhead.
     */
    interface PlayheadStarted : PlayheadEvents

    /**
     * A playhead event with its position and the player's state there.
     */
    abstract class PlayheadSnapshot(
        override val state: PlayerState,
        override val progress: PlaybackPosition
    ) : PlayerEvent(), PlayheadEvents, PlaybackSnapshot, PositionedEvent, StreamTimeEvent {
        /**
         * Like playbackPosition, this returns progress itself under another name.
         */
        val playhead: PlaybackPosition
            get() = progress
        /**
         * Builds a new StreamTime view over progress on every read, so its wall clock and watched
         * time are progress's timestamp and stream duration.
         */
        override val streamTime: StreamTime
            get() = StreamTime.of(progress)
        override val playbackPosition: PlaybackPosition
            get() = progress
        /**
         * Read from the state, so the location always matches the state the event was built with.
         */
        override val adPosition: AdPlaybackPosition
            get() = state.location

        /**
         * Shows the event name, the stream position and the ad or chapter location.
         */
        override fun toString(): String = "$name: ${progress.streamPosition} $adPosition"
    }

    /** The playhead moved on by one regular step. */
    class PlayheadTick(state: PlayerState, progress: PlaybackPosition) : PlayheadSnapshot(state, progress) {
        override val name = "playhead-tick"
    }

    /** The playhead was reported at a position not reached by a regular step (first report, a jump). */
    class PlayheadProgress(state: PlayerState, progress: PlaybackPosition) : PlayheadSnapshot(state, progress) {
        override val name = "playhead-progress"
    }

    /**
     * The event streams tracker turns the first of these after a start into a pause start.
     */
    class PlayheadPaused(state: PlayerState, progress: PlaybackPosition) : PlayheadSnapshot(state, progress) {
        override val name = "playhead-paused"
    }

    /** A seek began: the playhead is leaving its position. */
    class PlayheadReset(state: PlayerState, progress: PlaybackPosition) : PlayheadSnapshot(state, progress) {
        override val name = "playhead-reset"
    }

    /** A seek ended at [playbackPosition]. */
    class PlayheadSeeked(state: PlayerState, progress: PlaybackPosition) : PlayheadSnapshot(state, progress) {
        override val name = "playhead-seeked"
    }
}
