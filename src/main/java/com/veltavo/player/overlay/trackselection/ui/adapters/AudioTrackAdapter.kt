/*
 * Shows audio tracks in a RecyclerView list and marks the selected one with a check. Row clicks
 * come back from TrackViewHolder through onItemSelected, which moves the check between the two
 * affected rows and forwards the track id to the view model.
 */
package com.veltavo.player.overlay.trackselection.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.player.overlay.trackselection.ResourceLayouts
import com.veltavo.player.overlay.trackselection.TrackSelectionViewModel
import com.veltavo.player.overlay.trackselection.model.TrackItem
import com.veltavo.player.tracks.Track.TrackType.AUDIO

internal class AudioTrackAdapter(
    private val viewActionDelegate: TrackSelectionViewModel
) : RecyclerView.Adapter<TrackViewHolder>() {

    /**
     * Changing this redraws only the newly selected row; the row that lost the selection must be
     * refreshed by the caller, as onItemSelected does.
     */
    var selectedItem: TrackItem? = null
        set(value) {
            if (value != field) {
                field = value
                notifyItemChanged(items.indexOf(value))
            }
        }

    private val onItemSelected: (item: TrackItem) -> Unit = { item ->
        if (item != selectedItem) {
            // The index is taken before the reassignment, since afterwards selectedItem already
            // points to the new item.
            val indexOldItem = items.indexOf(selectedItem)
            selectedItem = item
            notifyItemChanged(indexOldItem)
            viewActionDelegate.selectAudioTrack(item.id)
        }
    }

    var items = emptyList<TrackItem>()
        set(value) {
            // Equal lists skip the full rebind.
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        holder.bind(items[position], selectedItem, AUDIO, onItemSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(ResourceLayouts.TRACK_ITEM_LAYOUT, parent, false)
        return TrackViewHolder(itemView)
    }
}
