/*
 * Builds the rows of the track lists: a data class of id and label, the subtitles-off row with its
 * label taken from resources, and a label made from a track's language code with java.util.Locale.
 * For example, "es" on an English-language device gives "Spanish".
 */
package com.veltavo.player.overlay.trackselection.model

import com.veltavo.player.overlay.trackselection.ResourceStrings
import com.veltavo.player.tracks.Track
import com.veltavo.player.utils.ResourcesWrapper
import java.util.Locale

/**
 * A row of the track selection lists: the track's id (its language) and the label shown.
 */
data class TrackItem(val id: String, val label: String) {
    /**
     * Internal, so only this module can build the none row or read NONE_ID.
     */
    internal companion object {
        /** The id of the row that turns subtitles off. */
        const val NONE_ID = "none"

        /**
         * The subtitles-off row (also the selected text item while no text track is selected).
         */
        fun createNoneItem(resourcesWrapper: ResourcesWrapper) =
            TrackItem(NONE_ID, resourcesWrapper.getFormattedString(ResourceStrings.TRACK_SELECTION_NONE))
    }
}

/**
 * The name of the track's language in the device's language, or the language code when it has
 * none.
 */
fun Track.fallbackLabel(): String = Locale.forLanguageTag(language).displayLanguage.ifEmpty { language }
