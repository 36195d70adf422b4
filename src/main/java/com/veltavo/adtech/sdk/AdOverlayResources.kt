/*
 * Wraps the generated R ids in getters so the overlay code reads them through these objects rather
 * than through R directly.
 */
package com.veltavo.adtech.sdk

import com.veltavo.dlfgo.R

/**
 * The views the ad overlays look up.
 */
internal object IdResources {
    val ticketStubImageLayout: Int get() = R.id.ticket_stub_image_layout
    val ticketStubImageView: Int get() = R.id.ticket_stub_image_view
}

/**
 * The layouts of the ad overlays.
 */
internal object LayoutResources {
    val ticketStubView: Int get() = R.layout.ticket_stub_view
}

/**
 * The animations of the ad overlays.
 */
internal object AnimationResources {
    val showTicketStub: Int get() = R.anim.ticket_stub_show
    val hideTicketStub: Int get() = R.anim.ticket_stub_hide
}
