/*
 * A content grid that adds one process-wide flag, shared by every instance, which callers read to
 * decide whether the list must be loaded again and set after a reload or a change.
 */
package com.veltavo.tve.ui.components.views.contentgrid.cards

import android.content.Context
import android.util.AttributeSet

/**
 * The My List grid ("poster-secondary-favorite"): a content grid that may need loading again when
 * My List changes elsewhere.
 */
class PosterSecondaryFavoriteListWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ContentGridCardWidget(context, attrs) {

    companion object {
        @Volatile
        private var shouldReload = true

        /** True until the list is reloaded after a change, and at first. */
        fun myListMayNeedUpdating(): Boolean = shouldReload

        fun setMyListButtonShouldReload(reload: Boolean) {
            shouldReload = reload
        }
    }
}
