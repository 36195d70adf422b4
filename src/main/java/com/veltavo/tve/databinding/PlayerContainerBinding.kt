/*
 * Pairs the player_container root with the PlayerContainer view, which is stored as
 * playerContainerView; inflate or bind creates it.
 */
package com.veltavo.tve.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veltavo.dlfgo.R
import com.veltavo.tve.player.ui.PlayerContainer

/** The views of player_container. */
class PlayerContainerBinding private constructor(
    val root: View,
    val playerContainerView: PlayerContainer
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PlayerContainerBinding {
            val root = inflater.inflate(R.layout.player_container, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * bind neither inflates nor attaches: it only looks up the container view by id inside the
         * given root.
         */
        fun bind(root: View) = PlayerContainerBinding(root, root.findViewById(R.id.player_container_view))
    }
}
