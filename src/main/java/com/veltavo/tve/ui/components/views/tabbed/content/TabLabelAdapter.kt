/*
 * A base adapter for tab labels keyed by season number; subclasses supply the holders and their
 * bind. setLabels replaces the labels without calling back. select, which a tab click also runs,
 * marks one season, redraws all tabs and passes the selected label to onLabelSelected.
 */
package com.veltavo.tve.ui.components.views.tabbed.content

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.tve.ui.components.models.TabLabel

/** The tabs above a tabbed component: one selected at a time; a click selects it and tells [onLabelSelected]. */
abstract class TabLabelAdapter<VH : TabLabelAdapter.ViewHolder> : RecyclerView.Adapter<VH>() {

    var labels: List<TabLabel> = emptyList()
        private set

    var onLabelSelected: (TabLabel) -> Unit = {}

    /** Shows [seasons] as tabs with [selected] chosen. */
    fun setLabels(seasons: List<Int>, selected: Int?) {
        // A label is selected when its season equals selected. A null or absent value selects
        // none, and duplicate seasons are all selected.
        labels = seasons.map { TabLabel(it, it == selected) }
        notifyDataSetChanged()
    }

    fun select(season: Int) {
        // An unknown season changes nothing and fires no callback, so first below always finds a
        // label.
        if (labels.none { it.season == season }) return
        labels = labels.map { it.copy(isSelected = it.season == season) }
        notifyDataSetChanged()
        // With duplicate seasons, the first selected label is the one reported.
        onLabelSelected(labels.first { it.isSelected })
    }

    override fun getItemCount(): Int = labels.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val label = labels[position]
        holder.bind(label)
        // The click captures the season rather than the position, so it still selects the right
        // tab after the labels are replaced.
        holder.itemView.setOnClickListener { select(label.season) }
    }

    abstract class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(label: TabLabel)
    }
}
