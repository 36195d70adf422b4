/*
 * Header showing a title and a pluralized item count.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The detail list's header: the component's title and how many items it holds. */
class DetailListCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val title: TextView
    private val count: TextView

    init {
        // The card sets its own full-width, wrap-content params.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The layout is inflated into this frame.
        LayoutInflater.from(context).inflate(R.layout.detail_list_card, this, true)
        title = findViewById(R.id.detail_list_title)
        count = findViewById(R.id.detail_list_count)
    }

    fun bind(titleText: String?, itemCount: Int) {
        title.text = titleText
        // itemCount picks the plural form and also fills the number into the text, so 1 and 3 get
        // different wording.
        count.text = resources.getQuantityString(R.plurals.detail_list_count, itemCount, itemCount)
    }
}
