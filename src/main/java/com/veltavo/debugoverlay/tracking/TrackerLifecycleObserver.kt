/*
 * Ties three trackers to a Lifecycle. ON_START starts each tracker in list order, ON_STOP releases
 * each one, and ON_DESTROY removes this observer from whatever lifecycle was stored in the field.
 */
package com.veltavo.debugoverlay.tracking

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class TrackerLifecycleObserver(
    segmentInformationTracker: SegmentInformationTracker,
    errorInformationTracker: ErrorInformationTracker,
    tracksInformationTracker: TracksInformationTracker
) : LifecycleObserver {

    private val trackers: List<Tracker> = listOf(
        segmentInformationTracker,
        errorInformationTracker,
        tracksInformationTracker
    )

    /**
     * The caller has to set this field for ON_DESTROY to unregister the observer; while it is
     * null, onDestroy only clears it.
     */
    var lifecycle: Lifecycle? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle?.removeObserver(this)
        lifecycle = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        trackers.forEach { it.start() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        trackers.forEach { it.release() }
    }
}
