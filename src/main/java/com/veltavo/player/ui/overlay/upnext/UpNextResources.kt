/*
 * Collects the up next view's resource references through getters: layout, view ids, two alpha
 * dimensions and a string. It also holds two pixel heights that are plain constants rather than
 * resources.
 */
package com.veltavo.player.ui.overlay.upnext

import com.veltavo.player.R

/** The layout the up next view inflates. */
internal object UpNextLayout {
    val layout_up_next_view: Int get() = R.layout.layout_up_next_view
}

/** The views of that layout the up next view looks up. */
internal object UpNextIds {
    val thumbnail_image: Int get() = R.id.up_next_thumbnail_image
    val textView_episode_info: Int get() = R.id.up_next_episode_info
    val close_card: Int get() = R.id.up_next_close_card
    val textView_subtitle: Int get() = R.id.up_next_subtitle
    val textView_title: Int get() = R.id.up_next_title
    val episode_rating_text_view: Int get() = R.id.up_next_episode_rating_text
    val episode_rating_image_view: Int get() = R.id.up_next_episode_rating_image
    val progressBar_countdown: Int get() = R.id.up_next_countdown
}

/** Sizes and alphas of the up next card. */
internal object UpNextDimens {
    /**
     * These are dimension resource ids; the alpha values themselves are read from resources
     * wherever the ids are used.
     */
    val alpha_focused: Int get() = R.dimen.up_next_alpha_focused
    val alpha_unfocused: Int get() = R.dimen.up_next_alpha_unfocused
    /**
     * Plain pixel numbers rather than R.dimen references like the alphas above, so no density
     * conversion happens in this object.
     */
    const val thumb_height_px: Int = 180
    const val watermark_height_px: Int = 36
}

/** Texts of the up next card. */
internal object UpNextStrings {
    val up_next_episode_info: Int get() = R.string.up_next_episode_info
}
