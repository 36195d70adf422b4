/*
 * A single-method callback that a list of content items calls with the clicked model and that
 * model's position in the list.
 */
package com.veltavo.tve.ui.components.factories.tabbed.content

import com.veltavo.tve.ui.components.models.ContentItem

/** Told when a content item at [index] of its list is clicked. */
fun interface ContentItemClickListener<T : ContentItem> {
    fun onItemClicked(model: T, index: Int)
}
