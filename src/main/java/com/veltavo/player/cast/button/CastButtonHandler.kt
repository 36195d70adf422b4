/*
 * Single hook the UI calls to wire a MediaRouteButton to cast discovery.
 */
package com.veltavo.player.cast.button

import androidx.mediarouter.app.MediaRouteButton

/**
 * Prepares a cast (media route) button so it finds the receivers of this app.
 */
interface CastButtonHandler {
    fun setupCastButtonView(mediaRouteButton: MediaRouteButton)
}
