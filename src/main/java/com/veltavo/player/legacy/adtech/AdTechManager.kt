/*
 * Decides for each update whether to publish it, using one flag that records whether an ad
 * timeline has arrived for the current stream. Each published timeline goes to the event listener
 * with its duration in content time. Callers must call reset when a new stream starts, or the
 * previous stream's flag keeps blocking manifest timelines.
 */
package com.veltavo.player.legacy.adtech

import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.utils.log.PlayerLogger

/**
 * Turns the timelines of a stream into [TimelineUpdatedEvent]s: the manifest's timeline from the
 * player, and, while a legacy AdTech plugin is in use, the ad timeline of that plugin. Once the
 * plugin has given a timeline for the current stream, its ad ranges stand and manifest updates
 * are not published over them until [reset] is called for the next stream.
 */
// TODO: this class can be removed when legacy AdTech plugin is turned off
@Deprecated(message = "This class should be removed when legacy AdTech plugin is decommissioned")
internal class AdTechManager(
    private val playerEventListener: PlayerEventListener,
    private val contentPositionProvider: CastAwarePositionConverter
) {
    enum class UpdateSource {
        MANIFEST_UPDATE,
        AD_TECH
    }

    /**
     * Set by the first AD_TECH update and cleared only by reset.
     */
    private var adTechTimelineReceived = false

    /**
     * Forgets the ad timeline of the previous stream.
     */
    fun reset() {
        adTechTimelineReceived = false
    }

    /**
     * Publishes [timeline] with its duration in content time (ad breaks excluded).
     */
    fun generateTimelineEvent(timeline: Timeline, updateSource: UpdateSource) {
        when (updateSource) {
            // Ad timelines are always published.
            UpdateSource.AD_TECH -> adTechTimelineReceived = true
            // A manifest update is dropped only when an ad timeline was received and the ad tech
            // flag is also on. For example, with the flag off, a manifest timeline is still
            // published after an ad timeline.
            UpdateSource.MANIFEST_UPDATE ->
                if (adTechTimelineReceived && PlayerConfig.featureFlags.isEnabled()) {
                    PlayerLogger.debug("Manifest timeline not published: the AdTech timeline is in use")
                    return
                }
        }
        val contentDurationMs = contentPositionProvider.toContentTime(timeline.duration, timeline)
        playerEventListener.onEvent(
            TimelineUpdatedEvent(timeline = timeline, contentDurationMs = contentDurationMs)
        )
    }
}
