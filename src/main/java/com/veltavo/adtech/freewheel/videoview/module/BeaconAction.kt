/*
 * Defines the commands the video-view beacon module emits about individual beacons. SendBeacon
 * also acts as an output event, and BeaconAcknowledged as an input event. Both expose the playhead
 * snapshot they carry as playback-position data, reading content and stream positions from the
 * snapshot's playbackPosition. BeaconFailed carries only the beacon.
 */
package com.veltavo.adtech.freewheel.videoview.module

import com.veltavo.adtech.core.models.Command
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent
import com.veltavo.adtech.freewheel.videoview.domain.Beacon
import com.veltavo.adtech.freewheel.videoview.events.BeaconInputEvent
import com.veltavo.adtech.freewheel.videoview.events.BeaconOutputEvent

internal sealed class BeaconAction : Command {

    data class BeaconFailed(
        val beacon: Beacon,
    ) : BeaconAction()

    /**
     * The dispatch flag travels with the beacon. Equality and copy come from the data class, so
     * two sends with the same snapshot and beacon but different flags are distinct values.
     */
    data class SendBeacon(
        val event: PlayheadEvents.PlayheadSnapshot,
        override val beacon: Beacon,
        val dispatch: Boolean,
    ) : BeaconAction(), BeaconOutputEvent, PlaybackPositionEvent {
        override val playbackEvent: PlayheadEvents.PlayheadSnapshot
            get() = event

        override fun mediaPosition() = event.playbackPosition.contentPosition

        override fun streamPosition() = event.playbackPosition.streamPosition
    }

    data class BeaconAcknowledged(
        val event: PlayheadEvents.PlayheadSnapshot,
        override val beacon: Beacon,
    ) : BeaconAction(), BeaconInputEvent, PlaybackPositionEvent {
        override val playbackEvent: PlayheadEvents.PlayheadSnapshot
            get() = event

        override fun mediaPosition() = event.playbackPosition.contentPosition

        override fun streamPosition() = event.playbackPosition.streamPosition
    }
}
