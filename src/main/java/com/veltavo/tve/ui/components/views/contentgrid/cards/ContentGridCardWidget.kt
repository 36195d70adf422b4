/*
 * Shows collection items as a grid of cards under an optional title, with the column count taken
 * from a resource. bind sets the title and hands the items and click callback to the inner
 * adapter, which rebinds every card on each submit. Each card shows the item's title and, when the
 * item has a video with a show name, that name as a subtitle. A card click passes the item and its
 * position at click time to the callback from the latest bind.
 */
package com.veltavo.tve.ui.components.views.contentgrid.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.dlfgo.R
import com.veltavo.luna.data.models.CollectionItem

/** A titled grid of cards, one a collection item: its title and, for videos, the show's name. */
open class ContentGridCardWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val adapter = CardAdapter()
    private val title: TextView
    private val grid: RecyclerView

    init {
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Inflating with attachToRoot true puts the layout's views under this widget, so the
        // findViewById calls below search this widget's own children.
        LayoutInflater.from(context).inflate(R.layout.component_content_grid, this, true)
        title = findViewById(R.id.content_grid_title)
        grid = findViewById(R.id.content_grid_items)
        // The column count is a resource, so it can differ by resource qualifiers such as screen
        // size without code changes.
        grid.layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.content_grid_columns))
        // With nested scrolling off, the grid does not scroll by itself and the enclosing
        // scrolling page takes the gestures.
        grid.isNestedScrollingEnabled = false
        grid.adapter = adapter
    }

    fun bind(title: String?, items: List<CollectionItem>, onItemClick: (CollectionItem, Int) -> Unit) {
        this.title.text = title
        // A null or blank title hides the header, so no empty row is left above the grid.
        this.title.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        // The click listeners read this property when a click happens, so cards that were bound
        // earlier also use the newest callback.
        adapter.onItemClick = onItemClick
        adapter.submit(items)
    }

    private class CardAdapter : RecyclerView.Adapter<CardHolder>() {
        /**
         * The default does nothing, so a click before the first bind is ignored.
         */
        var onItemClick: (CollectionItem, Int) -> Unit = { _, _ -> }
        private var items: List<CollectionItem> = emptyList()

        fun submit(newItems: List<CollectionItem>) {
            items = newItems
            // This is a whole-list refresh with no diffing, so every visible card is rebound, even
            // for an unchanged list.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CardHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.content_grid_card, parent, false)
        )

        override fun onBindViewHolder(holder: CardHolder, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            val subtitle = item.video?.showName
            holder.subtitle.text = subtitle
            // The subtitle is null when the item has no video or no show name, and then the view
            // is hidden.
            holder.subtitle.visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
            // bindingAdapterPosition is read at click time rather than captured at bind time, so
            // it reflects later moves; it is RecyclerView.NO_POSITION (-1) if the holder has left
            // the adapter.
            holder.itemView.setOnClickListener { onItemClick(item, holder.bindingAdapterPosition) }
        }

        override fun getItemCount() = items.size
    }

    private class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.card_title)
        val subtitle: TextView = view.findViewById(R.id.card_subtitle)
    }
}
