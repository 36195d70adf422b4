/*
 * Subscribes at construction to the player's active-range and progress streams and observes both
 * on the main scheduler, so every view update happens on the UI thread. A range change records the
 * current linear ad, fills the counter and countdown, and asks for visibility. Progress ticks only
 * refresh the countdown, and only while an ad is recorded. activeAd is the state both paths share,
 * and release must be called to stop the subscriptions.
 */
package com.ralranex.adtech.ad.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranex.adtech.ad.ui.event.AdContainerEvent
import com.ralranex.adtech.ad.ui.event.ObstructionEvent
import com.veltavo.dlfgo.R
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayPolicy
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.lang.ref.WeakReference
import java.util.Formatter
import java.util.Locale

/**
 * The ad UI over a linear ad: the ad's place in its break ("Ad 1 of 2", the string of
 * [AdUiResourceIds]) and the time left in it ([TimeFormatter]), from the player's active range and
 * playhead. It asks the player to show it when a linear ad of a break starts, then tells the ad
 * measurement its frame and the views that lie over the ad ([AdContainerEvent]); it asks to be
 * hidden when the active range is no ad.
 */
internal class AdUiOverlay(
    context: Context,
    playerEvents: PlayerEventObservables,
    private val overlayDispatcher: OverlayEventMapper,
    private val playerCallbacks: PlaybackCallbacks,
    mainScheduler: Scheduler = AndroidSchedulers.mainThread(),
) : Overlay {
    override val id: String = ID
    override val priority: Int = PRIORITY
    /**
     * Lists "*" as the overlays it may be visible with and prohibits no playback API; its priority
     * matches PRIORITY.
     */
    override val playbackState: OverlayPolicy = object : OverlayPolicy {
        override val canBeVisibleWith: Set<String> = setOf("*")
        override val prohibitedPlaybackApis: Set<PlaybackApi> = emptySet()
        override val priority: Int = PRIORITY
    }

    /**
     * Inflated without a parent, so the view is not attached to any hierarchy here.
     */
    override val view: FrameLayout =
        LayoutInflater.from(context).inflate(R.layout.ad_ui_overlay, null) as FrameLayout
    private val counter: TextView = view.findViewById(R.id.ad_ui_counter)
    private val countdown: TextView = view.findViewById(R.id.ad_ui_countdown)

    /**
     * One StringBuilder backs both the Formatter and the TimeFormatter, so each countdown reuses
     * the same buffer.
     */
    private val builder = StringBuilder()
    private val timeFormatter = TimeFormatter(builder, Formatter(builder, Locale.getDefault()))
    private val disposables = CompositeDisposable()

    /** The linear ad playing, null in content. */
    private var activeAd: LinearAd? = null

    init {
        playerEvents.activeRangeChangeObservable
            .observeOn(mainScheduler)
            .subscribe { onRangeChange(it.range) }
            .addTo(disposables)
        playerEvents.playbackProgressObservable
            .observeOn(mainScheduler)
            .subscribe { showTimeLeft(it.playheadData.streamPlayheadMs) }
            .addTo(disposables)
    }

    private fun onRangeChange(range: Range) {
        // Only a LinearAd that has a parent break counts; any other range, or a linear ad without
        // a parent, is treated as content.
        val ad = (range as? LinearAd)?.takeIf { it.parent != null }
        val wasInAd = activeAd != null
        activeAd = ad
        if (ad == null) {
            // Hiding is requested only when leaving an ad, so consecutive content ranges send no
            // repeated requests.
            if (wasInAd) playerCallbacks.requestOverlayVisibility(id, false)
            return
        }
        // Ads with index -1 (bumpers) are not counted, as on the other ad overlays.
        val countedAds = ad.parent?.children.orEmpty().filterIsInstance<LinearAd>().filter { it.adIndex != -1 }
        // With adIndex 0 and two counted ads in the break, the format receives "1" and "2"; both
        // numbers are passed as strings.
        counter.text = view.context.getString(AdUiResourceIds.resourceId, (ad.adIndex + 1).toString(), countedAds.size.toString())
        // A bumper (index -1) hides the counter but still shows the countdown.
        counter.visibility = if (ad.adIndex == -1) View.GONE else View.VISIBLE
        // Passing startTime fills the countdown with the full ad length before any progress
        // arrives.
        showTimeLeft(ad.startTime)
        // The measurement event goes out only when the visibility request comes back visible, so a
        // hidden overlay never reports its frame.
        if (playerCallbacks.requestOverlayVisibility(id, true).visible) {
            overlayDispatcher.mapEvent(
                AdFrameEvent(
                    view,
                    listOf(
                        ObstructionEvent(R.id.ad_ui_counter, ObstructionEvent.ObstructionType.OTHER),
                        ObstructionEvent(R.id.ad_ui_countdown, ObstructionEvent.ObstructionType.OTHER),
                    ),
                ),
            )
        }
    }

    /** The time left in the active ad; a playhead outside it counts as the ad's start. */
    private fun showTimeLeft(playheadMs: Long) {
        // Progress during content leaves the countdown untouched.
        val ad = activeAd ?: return
        // Example: for an ad spanning 10,000–25,000 ms, a playhead at 12,000 shows 13,000 ms left,
        // while a playhead at 30,000 falls outside the ad and shows 15,000.
        val position = if (ad.containsPosition(playheadMs)) playheadMs else ad.startTime
        countdown.text = timeFormatter.formatMillis(ad.endTime - position)
    }

    override fun release() {
        // Disposing stops both subscriptions, so no range or progress update reaches the views
        // after release.
        disposables.dispose()
    }

    /** The overlay's frame and the views of it that lie over the ad. */
    private class AdFrameEvent(frame: FrameLayout, obstructions: List<ObstructionEvent>) : AdContainerEvent() {
        /**
         * The frame is held through a WeakReference, so the event does not keep the inflated view
         * alive.
         */
        init {
            frameRef = WeakReference(frame)
            listeners = obstructions
        }
    }

    companion object {
        const val ID = "ad_ui_overlay"

        /** Drawn under the BrightLine overlay (209), over the player controls. */
        const val PRIORITY = 205
    }
}
