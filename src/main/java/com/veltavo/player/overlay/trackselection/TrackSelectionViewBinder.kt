package com.veltavo.player.overlay.trackselection

/**
 * Generic view behavior contract used inside [TrackSelectionOverlay]
 */
interface TrackSelectionViewBinder {

    /**
     * Binds the view to the [viewModel]. Should be called when recreating view.
     */
    fun bind(viewModel: TrackSelectionViewModel)
}
