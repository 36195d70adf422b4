/*
 * A TextureView that publishes a PlayerVideoViewSizeChangedEvent with the new width and height
 * each time its size changes, before passing the change on to the base view.
 */
package com.veltavo.player.exoplayer

import android.content.Context
import android.view.TextureView
import com.veltavo.player.common.events.PlayerVideoViewSizeChangedEvent
import com.veltavo.player.events.PlayerEventListener

internal class VideoTextureView @JvmOverloads constructor(
    context: Context,
    private val eventPublisher: PlayerEventListener,
) : TextureView(context) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        eventPublisher.onEvent(PlayerVideoViewSizeChangedEvent(w, h))
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
