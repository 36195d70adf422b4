/*
 * Builds one inflated row per collection item and rebuilds all rows on every bind. A row shows the
 * item's title, a meta line joining the show name and the running time, and the video's
 * description, which is hidden when blank. A row click passes that row's item id to the listener
 * given at construction.
 */
package com.veltavo.tve.ui.components.views.contentgrid.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.veltavo.dlfgo.R
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.tve.ui.components.factories.contentgrid.ItemClickListener

/**
 * The detail list's rows: title, show and running time, then the description. A row click tells
 * the listener the item's id.
 */
class DetailListMiniWidget(
    context: Context,
    private val onItemClicked: ItemClickListener,
    private val lifecycleOwner: LifecycleOwner
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun bind(items: List<CollectionItem>) {
        // Old rows are removed first, so a second bind replaces the rows instead of appending to
        // them.
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        items.forEach { item ->
            val row = inflater.inflate(R.layout.detail_list_row, this, false)
            row.findViewById<TextView>(R.id.detail_row_title).text = item.title
            // meta rounds seconds up to whole minutes with (s + 59) / 60, so 1500 s gives 25, 1501
            // s gives 26 and 0 s gives 0. A missing part is dropped, and with both missing the
            // text is empty.
            row.findViewById<TextView>(R.id.detail_row_meta).text = meta(item)
            row.findViewById<TextView>(R.id.detail_row_description).apply {
                text = item.video?.description
                // The text is read back after it is set, so a null description leaves empty text
                // and hides the view.
                visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
            }
            // Each listener captures its own item, so a row reports its own id.
            row.setOnClickListener { onItemClicked.onItemSelected(item.id) }
            addView(row)
        }
    }

    /** "Show · 25 min"; either part alone when the other is unknown. */
    private fun meta(item: CollectionItem): String = listOfNotNull(
        item.video?.showName,
        item.video?.durationSeconds?.let { context.getString(R.string.duration_minutes, (it + 59) / 60) }
    ).joinToString(" · ")
}
