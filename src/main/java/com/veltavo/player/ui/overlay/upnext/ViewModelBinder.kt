package com.veltavo.player.ui.overlay.upnext

/**
 * Lets a view receive the up-next view model it renders.
 */
internal interface ViewModelBinder {

    fun bindViewModel(upNextViewModel: UpNextViewModelApi)
}
