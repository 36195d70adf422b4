/*
 * Groups the overlay's resource values into small holders, each reading its R constant through a
 * getter on every access.
 */
package com.veltavo.player.skipsection.overlay

/**
 * Resources of the skip-section overlay: its layout, the views it looks up, its texts, the
 * button's margins by orientation and how long the button stays without the player controls.
 */
internal object SkipSectionOverlayResources {
    /**
     * This is an integer resource id, not the timeout itself; the value must be read from
     * resources.
     */
    val timeoutResId: Int get() = R.integer.skip_section_timeout_sec
}

internal object LayoutIds {
    val SKIP_SECTION_OVERLAY: Int get() = R.layout.skip_section_overlay
}

internal object ViewIds {
    val VIEW_TEXT: Int get() = R.id.skip_section_text
    val BUTTON_LAYOUT: Int get() = R.id.skip_section_button
}

internal object MessageKeys {
    val INTRO: Int get() = R.string.skip_intro
    val RECAP: Int get() = R.string.skip_recap
}

/**
 * The RIGHT values read the end-margin dimens, which sit on the left in right-to-left layouts.
 */
internal object MarginValues {
    val PORTRAIT_BOTTOM: Int get() = R.dimen.skip_section_margin_bottom_portrait
    val PORTRAIT_RIGHT: Int get() = R.dimen.skip_section_margin_end_portrait
    val LANDSCAPE_BOTTOM: Int get() = R.dimen.skip_section_margin_bottom_landscape
    val LANDSCAPE_RIGHT: Int get() = R.dimen.skip_section_margin_end_landscape
}
