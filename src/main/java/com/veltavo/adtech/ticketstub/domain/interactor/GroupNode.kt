package com.veltavo.adtech.ticketstub.domain.interactor

import android.graphics.Bitmap

internal interface GroupNode {

    /**
     * Returns a Boolean; a null click-through is accepted.
     */
    fun showOverlay(ticketStubAdImage: Bitmap, clickThrough: String?): Boolean

    fun dismissOverlay(): Boolean
}
