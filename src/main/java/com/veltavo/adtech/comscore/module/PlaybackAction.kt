/*
 * Defines the closed set of playback commands as a sealed hierarchy implementing Command, so a
 * `when` over PlaybackAction can cover every case. Actions without data are singleton objects and
 * are compared by identity. The three classes that carry data override equals and hashCode to
 * compare by their fields, so two separately built commands with equal payloads count as equal.
 * Every concrete action overrides toString with a short call-like label.
 */
package com.veltavo.adtech.comscore.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.comscore.domain.models.AdMetadata
import com.veltavo.adtech.comscore.domain.models.ContentItem
import com.veltavo.adtech.core.models.Command
import com.veltavo.adtech.core.modules.events.AdState

sealed class PlaybackAction : Command {
    /** New Playback Session */
    class CreatePlaybackSession(val contentMetadata: ContentItem) : PlaybackAction() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CreatePlaybackSession) return false

            if (contentMetadata != other.contentMetadata) return false

            return true
        }

        override fun hashCode(): Int {
            return contentMetadata.hashCode()
        }

        override fun toString(): String = "createPlaybackSession()"
    }

    /**
     * Groups the notification actions under one sealed parent, so a consumer can match them all
     * with a single branch.
     */
    sealed class PlaybackNotification : PlaybackAction() {
        object NotifyPlay : PlaybackNotification() {
            override fun toString() = "notifyPlay()"
        }

        object NotifySeekStart : PlaybackNotification() {
            override fun toString() = "notifySeekStart()"
        }

        object NotifyBufferStart : PlaybackNotification() {
            override fun toString() = "notifyBufferStart()"
        }

        object NotifyBufferStop : PlaybackNotification() {
            override fun toString() = "notifyBufferStop()"
        }

        object NotifyEnd : PlaybackNotification() {
            override fun toString() = "notifyEnd()"
        }

        /**
         * The label is "notifyPause()" even though the object is named PauseEvent.
         */
        object PauseEvent : PlaybackNotification() {
            override fun toString() = "notifyPause()"
        }



        /**
         * Two instances are equal when their positions are equal, and the position also appears in
         * the printed label.
         */
        class StartFromPosition(val position: MediaPosition) : PlaybackNotification() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is StartFromPosition) return false

                if (position != other.position) return false

                return true
            }

            override fun hashCode(): Int {
                return position.hashCode()
            }

            override fun toString(): String = "startFromPosition($position)"
        }
    }

    sealed class SetMetadata : PlaybackAction() {

        /**
         * Implements AdState by forwarding every member to adState, so this action can be passed
         * wherever an AdState is expected; equality requires both fields to match.
         */
        class SetAdMetadata(val adMetadata: AdMetadata, val adState: AdState) : SetMetadata(),
            AdState by adState {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SetAdMetadata) return false

                if (adMetadata != other.adMetadata) return false
                if (adState != other.adState) return false

                return true
            }

            override fun hashCode(): Int {
                var result = adMetadata.hashCode()
                // Combines the two hashes in the usual 31-multiplier way: field hashes 2 and 5
                // give 31 * 2 + 5 = 67.
                result = 31 * result + adState.hashCode()
                return result
            }

            override fun toString(): String = "setMetadata($adMetadata)"
        }

        /**
         * Carries no payload, unlike the ad variant, so all content-metadata commands are the same
         * object.
         */
        object SetContentMetadata : SetMetadata() {
            override fun toString() = "setMetadata(content)"
        }
    }

    object StartAnalytics : PlaybackAction() {
        override fun toString(): String = "Start Analytics"
    }

    object EndPlaybackSession : PlaybackAction() {
        override fun toString(): String = "End Playback Session"
    }

    object ReleaseAnalytics : PlaybackAction() {
        override fun toString(): String = "Release Analytics"
    }
}
