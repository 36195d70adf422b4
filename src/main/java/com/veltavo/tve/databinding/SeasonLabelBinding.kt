/*
 * Wraps the season_label root and its single text view; only inflate can create it.
 */
package com.veltavo.tve.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.dlfgo.R

/** The views of season_label. */
class SeasonLabelBinding private constructor(val root: View, val seasonLabel: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SeasonLabelBinding {
            val root = inflater.inflate(R.layout.season_label, parent, false)
            if (attachToParent) parent?.addView(root)
            // The label is looked up in the new root whether or not that root was added to parent.
            return SeasonLabelBinding(root, root.findViewById(R.id.season_label))
        }
    }
}
