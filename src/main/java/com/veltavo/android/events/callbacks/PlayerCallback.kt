/*
 * Declares one hook per player event kind, each typed to its own payload class, so a caller picks
 * the hook that matches the payload it built. EventsPublisher implements every hook the same way,
 * by posting the payload.
 */
package com.veltavo.android.events.callbacks

import com.veltavo.android.events.payloads.AdBeaconPayload
import com.veltavo.android.events.payloads.AdBreakBeaconPayload
import com.veltavo.android.events.payloads.AdBreakPayload
import com.veltavo.android.events.payloads.AdPayload
import com.veltavo.android.events.payloads.ChapterPayload
import com.veltavo.android.events.payloads.InteractionClickPayload
import com.veltavo.android.events.payloads.PlaybackPayload
import com.veltavo.android.events.payloads.VideoPlayerPayload
import com.veltavo.android.events.payloads.VideoViewBeaconPayload

/**
 * Receives the player's events for the events library, one method for each kind.
 */
interface PlayerCallback {
    fun FireAdEvent(payload: AdPayload)
    fun FireChapterEvent(payload: ChapterPayload)
    fun FirePlaybackEvent(payload: PlaybackPayload)
    fun FireVideoPlayerEvent(payload: VideoPlayerPayload)
    /**
     * The three beacon hooks differ only by payload class: video view, ad break and ad beacons
     * each hold a header and a beacon info.
     */
    fun FireBeaconVideoViewEvent(payload: VideoViewBeaconPayload)
    fun FireBeaconAdBreakEvent(payload: AdBreakBeaconPayload)
    fun FireBeaconAdEvent(payload: AdBeaconPayload)
    fun FireAdBreakEvent(payload: AdBreakPayload)
    fun FireAdClickToContact(payload: InteractionClickPayload)
}
