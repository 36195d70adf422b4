package com.veltavo.player.ui.overlay.serversidead

/**
 * Views built by ServerSideAdOverlay's viewFactory must implement this as well as extend
 * ViewGroup.
 */
internal interface ServerSideAdBinder {
    /**
     * Binds this view to [viewModel].
     */
    fun bindViewModel(viewModel: ServerSideAdViewModel)
}
