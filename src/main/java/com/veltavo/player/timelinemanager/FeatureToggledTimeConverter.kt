/*
 * Implements PlayerTimeConverter by passing each conversion between content time and stream time
 * to one of two converters, chosen on every call by VodContentState.shouldUseVodRange(). The flag
 * is read at conversion time, not at construction, so a change in that state takes effect on the
 * next call, and each direction reads it on its own.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.timeline.BeamPlayerTimeConverter
import com.veltavo.player.timeline.PlayerTimeConverter
import com.veltavo.player.timeline.TimelineTimeConverter

/**
 * [FeatureToggledTimeConverter] will switch between the player's default [TimelineTimeConverter] and the TimelineManager's
 * [BeamPlayerTimeConverter] when converting between the content and stream timelines
 */
internal class FeatureToggledTimeConverter(
    private val defaultPlayerTimeConverter: TimelineTimeConverter,
    private val timelineManagerPlayerTimeConverter: BeamPlayerTimeConverter,
    private val timelineManagerFeatureConfigProvider: VodContentState
) : PlayerTimeConverter {
    /**
     * When shouldUseVodRange() is true the call goes to the BeamPlayerTimeConverter, otherwise to
     * the default TimelineTimeConverter; the position and the possibly null timeline are passed
     * through unchanged.
     */
    override fun toStreamTime(positionInContentTimeMs: Long, timeline: Timeline?): Long {
        return if (timelineManagerFeatureConfigProvider.shouldUseVodRange()) {
            timelineManagerPlayerTimeConverter.toStreamTime(positionInContentTimeMs, timeline)
        } else {
            defaultPlayerTimeConverter.toStreamTime(positionInContentTimeMs, timeline)
        }
    }

    override fun toContentTime(positionInStreamTimeMs: Long, timeline: Timeline?): Long {
        return if (timelineManagerFeatureConfigProvider.shouldUseVodRange()) {
            timelineManagerPlayerTimeConverter.toContentTime(positionInStreamTimeMs, timeline)
        } else {
            defaultPlayerTimeConverter.toContentTime(positionInStreamTimeMs, timeline)
        }
    }
}
