/*
 * A fun interface, so a lambda taking the callback name and the item can stand in for it.
 */
package com.veltavo.luna.features.callbacks

import com.veltavo.luna.data.models.CollectionItem

/** Runs what a component's item asks for by name (play, open its page, ...). */
fun interface CallbackHandler {
    fun handle(callback: String, item: CollectionItem)
}
