/*
 * Sets accessibility descriptions on views.
 */
package com.veltavo.tve.ui.components.utils

import android.view.View

object ToolbarUtils {
    /** Gives each view the spoken "title, show" description; a blank show title is left out. */
    fun applyContentDescription(views: List<View>, title: String, showTitle: String) {
        // A blank title is dropped too. Example: ("Pilot", " ") gives "Pilot".
        val description = listOf(title, showTitle).filter { it.isNotBlank() }.joinToString(", ")
        views.forEach { it.contentDescription = description }
    }
}
