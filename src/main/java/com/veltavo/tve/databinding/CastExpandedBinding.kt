/*
 * Wraps an already inflated view; bind finds start_text by id and fails when it is missing.
 */
package com.veltavo.tve.databinding

import android.view.View
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of the cast expanded controller's layout that the activity touches. */
class CastExpandedBinding private constructor(
    val root: View,
    val startText: TextView
) {
    companion object {
        fun bind(root: View) = CastExpandedBinding(root, root.findViewById(R.id.start_text))
    }
}
