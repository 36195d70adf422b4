/*
 * Exposes the cast state only as read-only LiveData, so views observe it but cannot set it.
 */
package com.veltavo.player.ui.overlay.cast

import androidx.lifecycle.LiveData

/**
 * What the cast overlay view shows: the name of the device the content is cast to, empty when
 * nothing is cast.
 */
interface CastOverlayViewModelApi {
    val castStatus: LiveData<String>
}
