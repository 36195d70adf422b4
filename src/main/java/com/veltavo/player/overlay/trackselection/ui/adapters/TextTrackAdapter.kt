/*
 * Shows caption tracks with a "none" entry first and marks the selected one. Assigning items
 * rebuilds the list around that entry. Clicks bound in onBindViewHolder run onCaptionSelected,
 * which moves the check and forwards the track id to the view model.
 */
package com.veltavo.player.overlay.trackselection.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.player.overlay.trackselection.ResourceLayouts
import com.veltavo.player.overlay.trackselection.TrackSelectionViewModel
import com.veltavo.player.overlay.trackselection.model.TrackItem
import com.veltavo.player.tracks.Track.TrackType.CAPTION
import com.veltavo.player.utils.ResourcesWrapper

internal class TextTrackAdapter(
    private val resourcesWrapper: ResourcesWrapper,
    private val viewActionDelegate: TrackSelectionViewModel
) : RecyclerView.Adapter<TrackViewHolder>() {

    var selectedItem: TrackItem? = null
        set(value) {
            if (value != field) {
                field = value
                notifyItemChanged(items.indexOf(value))
            }
        }

    private val onCaptionSelected: (TrackItem) -> Unit = { item ->
        if (item != selectedItem) {
            val indexOldItem = items.indexOf(selectedItem)
            selectedItem = item
            notifyItemChanged(indexOldItem)
            viewActionDelegate.selectTextTrack(item.id)
        }
    }

    var items = emptyList<TrackItem>()
        set(value) {
            // Incoming items with id "none" are dropped, so the created none entry appears once
            // and always at index 0; for example [none, en, fr] becomes [created none, en, fr].
            val noneItem = listOf(TrackItem.createNoneItem(resourcesWrapper))
            field = noneItem + value.filter { it.id != "none" }
            // With no real tracks the list holds only the none entry, which becomes selected if
            // nothing was selected yet.
            if (field.size == 1 && selectedItem == null) {
                selectedItem = field.first()
            }
            // Runs on every assignment, with no check for an unchanged list.
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        holder.bind(items[position], selectedItem, CAPTION) {
            onCaptionSelected(it)
            selectedItem = it
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(ResourceLayouts.TRACK_ITEM_LAYOUT, parent, false)
        return TrackViewHolder(itemView)
    }
}
