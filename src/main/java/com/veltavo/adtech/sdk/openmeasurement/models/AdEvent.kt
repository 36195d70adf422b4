/*
 * Models ad playback events as a closed set. Stateless events are singleton objects, while the
 * start, obstruction and full-screen events are data classes that carry their values, so a `when`
 * over AdEvent can cover every case.
 */
package com.veltavo.adtech.sdk.openmeasurement.models

import android.widget.FrameLayout
import com.veltavo.adtech.common.Duration
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.ralranex.adtech.ad.ui.event.ObstructionEvent
import java.lang.ref.WeakReference

public sealed class AdEvent {

    /**
     * verifications may be null as well as empty, so receivers have to handle both.
     */
    public data class AdStarted(
        val duration: Duration,
        val type: AdBreakData.AdBreakType,
        val verifications: List<LinearAdData.Verification>?,
    ) : AdEvent()

    public object AdBreakStarted: AdEvent()

    public object AdBreakEnded: AdEvent()

    public object AdCompleted: AdEvent()

    public object AdClicked: AdEvent()

    public object AdMuted: AdEvent()

    public object AdUnmuted: AdEvent()

    public object AdResumed: AdEvent()

    public object AdPaused: AdEvent()

    public object AdExpanded: AdEvent()

    public object AdCollapsed: AdEvent()

    public object AdDismissed: AdEvent()

    /**
     * The ad view is held only through a WeakReference, so this event does not keep the
     * FrameLayout alive, and get() may return null once the view is collected.
     */
    public data class AdObstructingChange(
        val adView: WeakReference<FrameLayout>,
        val obstructions: List<ObstructionEvent>
    ) : AdEvent()

    public data class FullScreenChange(
        val isFullScreen: Boolean,
    ): AdEvent()

    public object AdSkipped: AdEvent()
}
