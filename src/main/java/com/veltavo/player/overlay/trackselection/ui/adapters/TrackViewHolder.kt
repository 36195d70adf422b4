/*
 * Fills one track row: label text, a check shown only for the selected item, a spoken description
 * that depends on track type, and a click listener that reports the row's item. Adapters call bind
 * from onBindViewHolder. On television devices clicks are taken from a separate click view,
 * elsewhere from the label.
 */
package com.veltavo.player.overlay.trackselection.ui.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.player.overlay.trackselection.ResourceIds
import com.veltavo.player.overlay.trackselection.ResourceStrings
import com.veltavo.player.overlay.trackselection.model.TrackItem
import com.veltavo.player.tracks.Track
import com.veltavo.player.utils.isTelevision

/**
 * Holds the information required to represent each item in the track selection view.
 */
internal class TrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val label: TextView

    /**
     * Both views are looked up on first use rather than at construction; clickView may be absent,
     * and then no listener is set.
     */
    private val checkView: View by lazy { itemView.findViewById<View>(ResourceIds.CHECK_VIEW_ID) }
    private val clickView: View? by lazy { itemView.findViewById<View>(ResourceIds.CLICK_VIEW_ID) }

    init {
        label = itemView.findViewById(ResourceIds.LABEL_ID)
    }

    fun bind(
        item: TrackItem,
        selectedItem: TrackItem?,
        trackType: Track.TrackType,
        onClick: (TrackItem) -> Unit
    ) {
        label.text = item.label
        // INVISIBLE rather than GONE keeps the check's space, so labels stay aligned whether or
        // not the row is selected.
        checkView?.visibility = if (item == selectedItem) View.VISIBLE else View.INVISIBLE
        updateContentDescription(trackType, item)

        if (itemView.context.isTelevision()) {
            clickView?.setOnClickListener {
                onClick(item)
            }
        } else {
            label.setOnClickListener {
                onClick(item)
            }
        }
    }

    /**
     * Sets a11y TalkBack description to each of the labels we're showing in the dropdown.
     *
     * @param trackType type of item (AUDIO or CAPTION).
     * @param selectedItem a TrackItem that represents the a11y label.
     *
     */
    private fun updateContentDescription(trackType: Track.TrackType, selectedItem: TrackItem?) {
        val captionsLabel = itemView.context.getString(ResourceStrings.ds_a11y_captions_state)
        val audioLabel = itemView.context.getString(ResourceStrings.ds_a11y_audio_state)
        // Only AUDIO and CAPTION set a description; other track types leave contentDescription
        // unchanged.
        when (trackType) {
            Track.TrackType.AUDIO -> {
                label.contentDescription = "$audioLabel ${selectedItem?.label}"
            }
            Track.TrackType.CAPTION -> {
                // The none caption row uses its own string instead of the caption prefix followed
                // by the label.
                label.contentDescription = if (selectedItem?.id == "none") {
                    itemView.context.getString(ResourceStrings.ds_a11y_captions_none)
                } else {
                    "$captionsLabel ${selectedItem?.label}"
                }
            }
            else -> {
            }
        }
    }
}
