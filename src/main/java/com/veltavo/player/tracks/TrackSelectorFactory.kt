package com.veltavo.player.tracks

import android.content.Context
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.veltavo.player.extension.isPhone
import com.veltavo.player.utils.DisplayUtils
import com.veltavo.player.utils.log.PlayerLogger

/**
 * Creates the [m] track selector sized to the display.
 */
internal object TrackSelectorFactory {

    internal fun createTrackSelector(context: Context): DefaultTrackSelector {
        val point = DisplayUtils.getDisplaySize(context)
        // Orientation may change on a phone, so the viewport limit is applied in both
        // orientations there.
        val landscapeMode = context.isPhone()
        val builder = DefaultTrackSelector.Parameters.Builder(context)
            .setViewportSize(point.x, point.y, /* orientationMayChange */ landscapeMode)
        PlayerLogger.debug("4K- Track selector viewport size ${point.x}, ${point.y}")
        // Builder parameters are applied after creation, so the selector starts sized to the
        // display.
        return DefaultTrackSelector(context).apply {
            setParameters(builder)
        }
    }
}
