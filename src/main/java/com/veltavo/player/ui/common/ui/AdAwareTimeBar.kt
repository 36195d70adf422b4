package com.veltavo.player.ui.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.media3.common.util.Util
import kotlin.math.max

/**
 * Time bar that records where ad markers are drawn and exposes scrubber geometry in window
 * coordinates.
 */
internal open class AdAwareTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlaybackTimeBar(context, attrs, defStyleAttr), AdMarkerTimeBar {

    private var adGroupCount = 0
    private var adMarkerRects: Array<AdMarkerRect>? = null
    private val locationInWindow = IntArray(2)
    private var handleKeyEvents = true
    private var scrubberRect = AdMarkerRect()

    /**
     * Overrides the default key time increment with an override value.
     */
    fun setKeyTimeIncrementValue(keyTimeIncrement: Long) {
        // Values below one second are raised to the minimum, so 250 becomes 1000 while 5000 stays
        // unchanged.
        setKeyTimeIncrement(keyTimeIncrement.coerceAtLeast(MINIMUM_KEY_TIME_INCREMENT_MS))
    }

    /**
     * Toggles system key events to interact with the timebar.
     *
     * @param enabled When true, the timebar responds to system key events like dpad buttons. When
     *                false, the timebar ignores system key events.
     */
    fun setKeyEventHandlingEnabled(enabled: Boolean) {
        this.handleKeyEvents = enabled
    }

    /**
     * Marker rectangles are dropped here because the group count may change, and a stale array
     * sized for the old count could be indexed out of range.
     */
    override fun setAdGroupTimes(
        adGroupTimesMs: LongArray?,
        playedAdGroups: BooleanArray?,
        adGroupCount: Int
    ) {
        adMarkerRects = null
        this.adGroupCount = adGroupCount
        super.setAdGroupTimes(adGroupTimesMs, playedAdGroups, adGroupCount)
    }

    override val adMarkerRectsInTimeBar: Array<AdMarkerRect>?
        get() = adMarkerRects

    open val scrubberPointInWindow: WindowPoint
        /**
         * Returns a point in the timebar representing the middle of the current scrubber thumb. The
         * returned values are locations in the window, and take into account any margins that may be
         * applied to the timebar and its subviews.
         */
        get() = WindowPoint(scrubberBar.right + locationInWindow[0], locationInWindow[1])

    open val scrubberRectInWindow: AdMarkerRect
        /**
         * Returns a rectangle representing the area of the current scrubber thumb. The
         * returned values are locations in the window, and take into account any margins that may be
         * applied to the timebar and its subviews.
         */
        get() {
            // Keeps the scrubber's left edge between the scrubber bar start and the progress end,
            // so the thumb rectangle never starts past drawn progress.
            val scrubberStartFromPosition = Util.constrainValue(scrubberBar.right, scrubberBar.left, progressBar.right)
            scrubberRect.left = locationInWindow[0] + scrubberStartFromPosition
            scrubberRect.top = locationInWindow[1] + scrubberBar.top
            scrubberRect.right = locationInWindow[0] + scrubberStartFromPosition + scrubberDimensions[0]
            scrubberRect.bottom = locationInWindow[1] + scrubberBar.top + scrubberDimensions[1]

            return scrubberRect
        }

    /**
     * Returning false when disabled lets the key event propagate to other views instead of moving
     * the scrubber.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        if (handleKeyEvents) super.onKeyDown(keyCode, event) else false

    /**
     * Allocates the array on first use, sized to the count from the last setAdGroupTimes call; a
     * markerIndex at or beyond that count throws.
     */
    override fun addAdMarker(markerIndex: Int, left: Int, top: Int, bottom: Int, right: Int) {
        val adMarkerRects = adMarkerRects ?: Array(adGroupCount) { AdMarkerRect() }
        this.adMarkerRects = adMarkerRects
        adMarkerRects[markerIndex] = AdMarkerRect(top, left, bottom, right)
    }

    /**
     * Window location is refreshed after every layout so the scrubber getters add the current
     * offset; before the first layout the offset is zero.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        getLocationInWindow(locationInWindow)
    }

    override fun setDuration(duration: Long) {
        // Negative durations are clamped to zero, so an unknown negative duration renders as an
        // empty bar.
        super.setDuration(max(0L, duration))
    }

    private companion object {
        // Arbitrary minimum time display increment for use with arrow keys. A multiple of
        // 1000ms avoids visual jumping in the time bar text view.
        private const val MINIMUM_KEY_TIME_INCREMENT_MS = (1000L)
    }
}
