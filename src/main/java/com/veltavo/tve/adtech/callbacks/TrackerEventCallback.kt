/*
 * Adapts the ad SDK's player and error callback interfaces to DiscoveryEventTracker. Every
 * callback forwards its payload unchanged to trackEvent, which logs it and emits it on the
 * tracker's events subject. Nothing is filtered or converted, so subscribers of that subject
 * receive the SDK payload classes themselves and have to tell them apart by type.
 */
package com.veltavo.tve.adtech.callbacks

import com.veltavo.android.events.callbacks.ErrorCallback
import com.veltavo.android.events.callbacks.PlayerCallback
import com.veltavo.android.events.payloads.AdBeaconPayload
import com.veltavo.android.events.payloads.AdBreakBeaconPayload
import com.veltavo.android.events.payloads.AdBreakPayload
import com.veltavo.android.events.payloads.AdPayload
import com.veltavo.android.events.payloads.ChapterPayload
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.android.events.payloads.InteractionClickPayload
import com.veltavo.android.events.payloads.PlaybackPayload
import com.veltavo.android.events.payloads.VideoPlayerPayload
import com.veltavo.android.events.payloads.VideoViewBeaconPayload
import com.veltavo.tve.data.model.events.DiscoveryEventTracker

/** Hands the ad SDK's player event-stream payloads to the app's analytics tracker. */
class TrackerEventCallback(private val tracker: DiscoveryEventTracker) : PlayerCallback {
    /**
     * Each override is an expression body, so it returns whatever trackEvent returns, which is
     * Unit.
     */
    override fun FireAdEvent(payload: AdPayload) = tracker.trackEvent(payload)
    override fun FireChapterEvent(payload: ChapterPayload) = tracker.trackEvent(payload)
    override fun FirePlaybackEvent(payload: PlaybackPayload) = tracker.trackEvent(payload)
    override fun FireVideoPlayerEvent(payload: VideoPlayerPayload) = tracker.trackEvent(payload)
    override fun FireBeaconVideoViewEvent(payload: VideoViewBeaconPayload) = tracker.trackEvent(payload)
    override fun FireBeaconAdBreakEvent(payload: AdBreakBeaconPayload) = tracker.trackEvent(payload)
    override fun FireBeaconAdEvent(payload: AdBeaconPayload) = tracker.trackEvent(payload)
    override fun FireAdBreakEvent(payload: AdBreakPayload) = tracker.trackEvent(payload)
    /**
     * Click-to-contact interactions travel the same path as playback and ad events.
     */
    override fun FireAdClickToContact(payload: InteractionClickPayload) = tracker.trackEvent(payload)
}

/** Hands the ad SDK's error event-stream payloads to the app's analytics tracker. */
class TrackerStreamCallback(private val tracker: DiscoveryEventTracker) : ErrorCallback {
    /**
     * Error payloads join the same stream as player payloads.
     */
    override fun FireErrorEvent(payload: ErrorPayload) = tracker.trackEvent(payload)
}
