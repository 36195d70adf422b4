/*
 * Relays callbacks from the legacy ad plugin to the player: it loads media, publishes timeline and
 * active-range events, and seeks. Each callback returns at once when VodContentState reports that
 * the VOD range should be used. onTimelineUpdated stores the timeline's initial position, and
 * onPluginReady later passes that position to loadResolvedMedia.
 */
package com.veltavo.player.legacy.adtech

import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.timelinemanager.VodContentState
import com.veltavo.player.utils.log.PlayerLogger

/**
 * AdTech controller interacts with ExoPlayer to control media playback according to ad timeline.
 * It is typically used by [AdTechLegacyPluginCompatibility]
 *
 */
// TODO: this class can be removed when legacy AdTech plugin is turned off
@Deprecated(message = "This class should be removed when legacy AdTech plugin is decommissioned")
internal class AdTechController(
    private val eventPublisher: PlayerEventListener,
    private val exoPlayerWrapper: ExoPlayerWrapper,
    private val timelineUpdatedEventGenerator: AdTechManager,
    private val timelineManagerFeatureConfigProvider: VodContentState
) : AdTechLegacyPluginCallbacks {

    /**
     * Stays null until onTimelineUpdated runs, so if the plugin reports ready first, null is
     * handed to loadResolvedMedia.
     */
    var initialPlaybackPosition: PlaybackPosition? = null

    override fun onPluginReady() {
        if (timelineManagerFeatureConfigProvider.shouldUseVodRange()) return
        PlayerLogger.debug("onPluginReady()")
        exoPlayerWrapper.loadResolvedMedia(initialPlaybackPosition)
    }

    override fun onTimelineUpdated(timeline: Timeline) {
        if (timelineManagerFeatureConfigProvider.shouldUseVodRange()) return
        // Saved before the event is generated, so a later onPluginReady loads media from this
        // timeline's start position.
        initialPlaybackPosition = timeline.initialPlaybackPosition
        timelineUpdatedEventGenerator.generateTimelineEvent(timeline, AdTechManager.UpdateSource.AD_TECH)
    }

    override fun onActiveRangeChanged(range: Range, atRangeStart: Boolean) {
        if (timelineManagerFeatureConfigProvider.shouldUseVodRange()) return
        PlayerLogger.debug("onActiveRangeChanged range: $range")
        eventPublisher.onEvent(ActiveRangeChangeEvent(range, atRangeStart))
    }

    /**
     * Only stream positions are converted to window-relative milliseconds through the ExoPlayer
     * wrapper; other position types pass through unchanged.
     */
    private fun adjustPosition(position: PlaybackPosition): PlaybackPosition {
        var adjustedPosition = position
        if (adjustedPosition is PlaybackPosition.StreamPlaybackPosition) {
            adjustedPosition = adjustedPosition.copy(
                positionMs = exoPlayerWrapper.toWindowRelativePosition(
                    adjustedPosition.positionMs
                )
            )
        }
        return adjustedPosition
    }

    override fun seek(position: PlaybackPosition) {
        if (timelineManagerFeatureConfigProvider.shouldUseVodRange()) return
        PlayerLogger.debug("seek position: $position")
        // Seeks with the adjusted position, so stream-relative requests reach the player in
        // window-relative form.
        exoPlayerWrapper.seekToPlaybackPosition(adjustPosition(position))
    }
}
