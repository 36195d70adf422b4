/*
 * Shows the view with the given bitmap and optional string, or hides it with an animation when
 * there is none.
 */
package com.veltavo.adtech.sdk.ticketstub

import android.graphics.Bitmap
import com.veltavo.adtech.sdk.ticketstub.view.TicketStubView

internal fun updateTicketStubBitmap(bitmap: Pair<Bitmap, String?>?, view: TicketStubView) {
    when {
        bitmap != null -> view.setBitmap(bitmap)
        else -> view.hideWithAnimation()
    }
}
