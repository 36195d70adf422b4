/*
 * Changes only the margins that are passed in.
 */
package com.veltavo.tve.ui.components.utils

import android.view.View
import android.view.ViewGroup

/** Sets the given margins (in pixels) of a view that has margin layout params; the others stay. */
fun View.applyMargins(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
    // Views whose layout params carry no margins are left untouched.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    start?.let { params.marginStart = it }
    top?.let { params.topMargin = it }
    end?.let { params.marginEnd = it }
    bottom?.let { params.bottomMargin = it }
    // Setting the params again makes the view request a new layout.
    layoutParams = params
}
