package com.veltavo.player.legacy.adtech

import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.Timeline

/**
 * This interface represents a set of callbacks used by [AdTechLegacyPluginCompatibility] to communicate with AdTech legacy manager
 */
// TODO: this interface can be removed when legacy AdTech plugin is turned off
@Deprecated(message = "This interface should be removed when legacy AdTech plugin is decommissioned")
interface AdTechLegacyPluginCallbacks {
    /**
     * Callback used by the plugin to request the Player to load media.
     */
    fun onPluginReady()

    /**
     * Callback used by the plugin to notify the Player that timeline has changed.
     */
    fun onTimelineUpdated(timeline: Timeline)

    /**
     * Callback used by the plugin to notify the Player that Active Range has changed.
     */
    fun onActiveRangeChanged(range: Range, atRangeStart: Boolean)

    /**
     * Callback used by the plugin to request the player to seek to particular playback position.
     */
    fun seek(position: PlaybackPosition)
}
