/*
 * Pairs the player_collection_item root with its PlayerContainerView, either from a fresh
 * inflation or from a root that is already inflated.
 */
package com.veltavo.tve.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veltavo.dlfgo.R
import com.veltavo.tve.player.ui.PlayerContainerView

/** The views of player_collection_item. */
class PlayerCollectionItemBinding private constructor(
    val root: View,
    val playerContainerView: PlayerContainerView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PlayerCollectionItemBinding {
            // Inflating with attach false still uses parent for the root's layout params, but it
            // returns the item's own root rather than parent. The root is then added to parent by
            // hand only when asked.
            val root = inflater.inflate(R.layout.player_collection_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(root: View) = PlayerCollectionItemBinding(root, root.findViewById(R.id.player_collection_container))
    }
}
