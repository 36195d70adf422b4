/*
 * Extends DefaultTimeBar so subclasses can read where the bar, the played part and the thumb sit,
 * and learn where each ad marker falls. Position, duration and ad times are mirrored into private
 * fields as they are set, and every setter and onLayout recomputes the shared rectangles through
 * updateGeometry. onDraw lets the base class paint first, then walks the ad groups and hands each
 * marker's rectangle to addAdMarker.
 */
package com.veltavo.player.ui.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.media3.ui.DefaultTimeBar

/**
 * The media3 time bar with its geometry open to subclasses: the bar's rectangle ([progressBar]),
 * the played part up to the position ([scrubberBar]) and the thumb's size ([scrubberDimensions]),
 * worked out with the default sizes of [DefaultTimeBar] (bar centred vertically). Each ad marker
 * drawn is reported through [addAdMarker].
 */
internal open class PlaybackTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DefaultTimeBar(context, attrs, defStyleAttr) {

    protected val progressBar = Rect()
    protected val scrubberBar = Rect()
    protected val scrubberDimensions = IntArray(2)

    private val density = context.resources.displayMetrics.density
    private val barHeight = dp(DEFAULT_BAR_HEIGHT_DP)
    private val adMarkerWidth = dp(DEFAULT_AD_MARKER_WIDTH_DP)
    private val scrubberSize = dp(DEFAULT_SCRUBBER_ENABLED_SIZE_DP)
    private var positionMs = 0L
    private var durationMs = 0L
    private var adGroupTimesMs = LongArray(0)
    private var adGroupCount = 0

    /**
     * Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5, plus 0.5 gives 11.
     */
    private fun dp(value: Int) = (value * density + 0.5f).toInt()

    /**
     * Sets the ad group start times (content time) drawn as markers; [playedAdGroups] marks the
     * ones already watched.
     */
    open fun setAdGroupTimes(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?, adGroupCount: Int) {
        this.adGroupTimesMs = adGroupTimesMs ?: LongArray(0)
        // With no times the count is forced to 0, so onDraw never indexes the empty array.
        this.adGroupCount = if (adGroupTimesMs == null) 0 else adGroupCount
        setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, this.adGroupCount)
        updateGeometry()
    }

    override fun setPosition(position: Long) {
        positionMs = position
        super.setPosition(position)
        updateGeometry()
    }

    override fun setDuration(duration: Long) {
        durationMs = duration
        super.setDuration(duration)
        updateGeometry()
    }

    /**
     * Called for each ad marker drawn, with its rectangle in the time bar's coordinates.
     */
    protected open fun addAdMarker(markerIndex: Int, left: Int, top: Int, bottom: Int, right: Int) = Unit

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateGeometry()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Skips markers when there is no duration to divide by or the bar has no width yet.
        if (durationMs <= 0L || progressBar.width() <= 0) return
        for (index in 0 until adGroupCount) {
            val timeMs = adGroupTimesMs[index].coerceIn(0L, durationMs)
            // The marker centre is proportional to time: bar left 20, width 1000 and an ad at
            // 30000 of 120000 ms give 20 + 250 = 270.
            val center = progressBar.left + (progressBar.width() * timeMs / durationMs).toInt()
            // Keeps the marker inside the bar; maxOf stops the upper bound falling below left when
            // the bar is narrower than a marker.
            val markerLeft = (center - adMarkerWidth / 2).coerceIn(progressBar.left, maxOf(progressBar.left, progressBar.right - adMarkerWidth))
            addAdMarker(index, markerLeft, progressBar.top, progressBar.bottom, markerLeft + adMarkerWidth)
        }
    }

    private fun updateGeometry() {
        // Half the thumb, rounded up, is kept free at each end so the thumb fits at position 0 and
        // at the end.
        val padding = (scrubberSize + 1) / 2
        val barTop = (height - barHeight) / 2
        progressBar.set(paddingLeft + padding, barTop, width - paddingRight - padding, barTop + barHeight)
        val played = if (durationMs > 0L) (progressBar.width() * positionMs.coerceIn(0L, durationMs) / durationMs).toInt() else 0
        scrubberBar.set(progressBar.left, barTop, progressBar.left + played, barTop + barHeight)
        scrubberDimensions[0] = scrubberSize
        scrubberDimensions[1] = scrubberSize
    }
}
