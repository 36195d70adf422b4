/*
 * Event carrying the video resize mode, held in a mutable property.
 */
package com.veltavo.player.common.events

import com.veltavo.player.common.core.ResizeMode

data class VideoResizeModeChangedEvent (
        var mode: ResizeMode
) : SessionAware ()
