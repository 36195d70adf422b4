/*
 * Abstracts the player UI that draws and removes the stub overlay; the interactor calls
 * dismissOverlay when a stream unloads.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import android.graphics.Bitmap

internal interface TicketStubUiAdapter {

    /**
     * Returns a Boolean; a null click-through is accepted.
     */
    fun showOverlay(ticketStubAdImage: Bitmap, clickThrough: String?): Boolean

    fun dismissOverlay(): Boolean
}
