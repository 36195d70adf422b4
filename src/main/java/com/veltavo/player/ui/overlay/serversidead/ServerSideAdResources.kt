/*
 * Gives the server-side ad overlay's layout and view ids as getters without backing fields, so
 * each read returns the R value directly.
 */
package com.veltavo.player.ui.overlay.serversidead

import com.veltavo.player.R

/** The layout the server-side ad overlay's view inflates. */
internal object AdLayouts {
    val serverSideAdOverlay: Int get() = R.layout.server_side_ad_overlay
}

/** The views of that layout the overlay's view looks up. */
internal object AdViewIds {
    val txtLearnMore: Int get() = R.id.ssai_learn_more
    val dividerLearnMore: Int get() = R.id.ssai_learn_more_divider
    val txtAdCountdownTimer: Int get() = R.id.ssai_ad_countdown
    val txtAdLabel: Int get() = R.id.ssai_ad_label
    val adContainer: Int get() = R.id.ssai_ad_container
}
