/*
 * Holds two compile-time Int colour constants; being const, they are inlined wherever they are
 * read.
 */
package com.veltavo.player.ui.overlay.serversidead

import android.graphics.Color

/**
 * How the click-through page opened from "learn more" is styled when the overlay's config does not
 * say otherwise: a black toolbar and navigation bar.
 */
object ExternalPageDefaults {
    const val TOOLBAR_COLOR: Int = Color.BLACK
    const val NAVIGATION_BAR_COLOR: Int = Color.BLACK
}
