/*
 * Contract for a view exposing its root ViewGroup and binding a view model.
 */
package com.veltavo.player.skipsection.overlay

import android.view.ViewGroup

interface SkipSectionOverlayView {
    val view: ViewGroup
    fun bindViewModel(viewModel: SkipSectionOverlay)
}
