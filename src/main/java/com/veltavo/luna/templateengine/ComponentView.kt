/*
 * A renderer's view: each bind passes it the renderer, the items and a click listener that may be
 * null.
 */
package com.veltavo.luna.templateengine

import android.view.View
import com.veltavo.luna.data.models.CollectionItem

/** The view a renderer made for its component, filled with the component's items on each bind. */
interface ComponentView {
    val view: View

    fun bind(renderer: ComponentRenderer, items: List<CollectionItem>, clickListener: ComponentRenderer.ClickListener?)
}
