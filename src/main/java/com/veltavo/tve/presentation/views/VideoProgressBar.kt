/*
 * A horizontal bar fixed to 0..100; every input, whichever wrapper it comes in, ends in
 * setProgressState.
 */
package com.veltavo.tve.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The watched-part bar under a video's image: shown once the viewer has started it, and for a live slot. */
class VideoProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        max = 100
    }

    fun update(info: progress.ProgressInfo) = setProgressState(ProgressState(info.progress, info.isLive))

    fun bindProgress(progress: progress.VideoProgress) = update(progress)

    fun setProgressState(state: ProgressState) {
        progress = state.progress.coerceIn(0, 100)
        // Visibility uses the raw value, so 150 shows a full bar while -5 hides a bar that is not
        // live; clamping only affects the drawn fill.
        visibility = if (state.isLive || state.progress > 0) VISIBLE else GONE
    }
}
