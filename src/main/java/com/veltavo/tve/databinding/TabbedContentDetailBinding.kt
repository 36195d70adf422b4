/*
 * Gathers the views of one tabbed content detail row: the title, label, info and description
 * texts, the now-playing indicator and its text, the new badge, the lock and menu icons, a click
 * overlay, and the image with its video progress bar. Only inflate builds it, and each view is
 * found by id across the whole new root.
 */
package com.veltavo.tve.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veltavo.dlfgo.R
import com.veltavo.tve.presentation.views.VideoProgressBar

/** The views of tabbed_content_detail, with its image container. */
class TabbedContentDetailBinding private constructor(
    val root: View,
    val imageContainer: ImageContainer,
    val title: TextView,
    val label: TextView,
    val info: TextView,
    val description: TextView,
    val nowPlaying: View,
    val nowPlayingText: TextView,
    val newBadge: View,
    val lockIcon: View,
    val menuIcon: View,
    val clickOverlay: View
) {
    /**
     * Keeps the thumbnail and its progress bar together so they can be handed around as one; both
     * are looked up in the same root as the other views.
     */
    class ImageContainer(val image: ImageView, val videoProgressBar: VideoProgressBar)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TabbedContentDetailBinding {
            val root = inflater.inflate(R.layout.tabbed_content_detail, parent, false)
            if (attachToParent) parent?.addView(root)
            return TabbedContentDetailBinding(
                root,
                ImageContainer(root.findViewById(R.id.image), root.findViewById(R.id.video_progress_bar)),
                root.findViewById(R.id.title),
                root.findViewById(R.id.label),
                root.findViewById(R.id.info),
                root.findViewById(R.id.description),
                root.findViewById(R.id.now_playing),
                root.findViewById(R.id.now_playing_text),
                root.findViewById(R.id.new_badge),
                root.findViewById(R.id.lock_icon),
                root.findViewById(R.id.menu_icon),
                root.findViewById(R.id.click_overlay)
            )
        }
    }
}
