/*
 * Carries one flag telling the overlay whether to focus its button.
 */
package com.veltavo.player.skipsection.overlay.model

data class SkipSectionFocusModel(
        val focus: Boolean
)
