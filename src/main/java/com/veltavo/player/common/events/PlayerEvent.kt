/*
 * Defines the closed set of player state events, each extending PlayheadAwareEvent and marked as a
 * PlaybackStateEvent. The plain subclasses override no equality of their own. MediaLoadedEvent and
 * PlaybackInfoResolutionEndEvent compare by their fields, while ErrorEvent and SeekStartEvent are
 * data classes. Because the class is sealed, a when over PlayerEvent can cover every case.
 */
package com.veltavo.player.common.events

import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.HTTPErrorContext
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo

sealed class PlayerEvent : PlayheadAwareEvent(), PlaybackStateEvent {
    class PlayerReadyEvent : PlayerEvent()

    @Deprecated("This event should be removed when legacy AdTech plugin is decommissioned")
    class MediaLoadedEvent(val contentMetadata: ContentMetadata, val playable: Playable?) : PlayerEvent() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MediaLoadedEvent) return false

            if (contentMetadata != other.contentMetadata) return false
            if (playable != other.playable) return false

            return true
        }

        override fun hashCode(): Int {
            var result = contentMetadata.hashCode()
            result = 31 * result + (playable?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "MediaLoadedEvent(contentMetadata=$contentMetadata, playable=$playable)"
        }
    }

    class PlaybackInfoResolutionEndEvent(val playable: Playable?) : PlayerEvent() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PlaybackInfoResolutionEndEvent) return false

            if (playable != other.playable) return false

            return true
        }

        override fun hashCode(): Int {
            // A null playable hashes to 0, since Kotlin's hashCode on a nullable receiver returns
            // 0 for null.
            return playable.hashCode()
        }

        override fun toString(): String {
            return "PlaybackInfoResolutionEndEvent(playable=$playable)"
        }
    }

    class ReasonEvent(val reason: EventReason) : PlayerEvent()
    class ContentMetadataEvent(val contentMetadata: ContentMetadata) : PlayerEvent()
    class PlayerIdleEvent : PlayerEvent()
    class PlayerBufferingEvent : PlayerEvent()
    class PlayerPausedEvent : PlayerEvent()
    class PlayerResumedEvent : PlayerEvent()
    class PlayerCompletedEvent : PlayerEvent()
    class PlayerStoppedEvent : PlayerEvent()
    class PlayheadUpdateEvent(val currentPlayheadData: PlayheadData) : PlayerEvent()
    class StreamInfoEvent(val streamInfo: StreamInfo) : PlayerEvent()

    /**
     * Defaults are derived from exception at construction: stackTrace renders the full trace once,
     * and errorMessage falls back to an empty string when the message is null. As a data class,
     * its equality includes the exception instance and the rendered trace.
     */
    data class ErrorEvent(
        val errorCode: Int,
        val exception: Exception,
        val httpContext: HTTPErrorContext? = null,
        val stackTrace: String = ErrorStackTraces.stackTraceOf(exception),
        val errorMessage: String = exception.message ?: "",
        val shouldBeReported: Boolean = true,
        val isHandled: Boolean = false,
        val streamInfo: StreamInfo? = null,
        val retryInfo: ErrorRetryInfo? = null
    ) : PlayerEvent()

    /**
     * intendedSeekPosition is kept apart from currentPlayheadData, which records the playhead when
     * the seek began.
     */
    data class SeekStartEvent(
        val intendedSeekPosition: Long,
        val currentPlayheadData: PlayheadData,
    ) : PlayerEvent()
}
