/*
 * Interface only; overlayFlow is a StateFlow, so a reader always gets the current overlay at once,
 * with null meaning no stub.
 */
package com.veltavo.adtech.sdk.ticketstub.viewmodel

import android.graphics.Bitmap
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubUiAdapter
import kotlinx.coroutines.flow.StateFlow

/**
 * The state of the ticket stub overlay: the stub to show (its image and click-through URL) or
 * none, the side the ticket stub logic drives, and the request to hide the overlay.
 */
internal interface TicketStubOverlayViewModel {
    val overlayFlow: StateFlow<Pair<Bitmap, String?>?>
    val interactor: TicketStubUiAdapter

    fun hide()
}
