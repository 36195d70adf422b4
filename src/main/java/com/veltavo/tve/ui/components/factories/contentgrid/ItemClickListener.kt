/*
 * Callback for list item picks, identified only by the item id.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

/** Told the id of the item picked in a list. */
interface ItemClickListener {
    fun onItemSelected(id: String)
}
