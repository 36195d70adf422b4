/*
 * Ties three debug-info trackers to an Android lifecycle. Registered as an observer, it starts
 * every tracker on ON_START and releases every tracker on ON_STOP. On ON_DESTROY it unregisters
 * itself from whatever Lifecycle the caller stored in its lifecycle property.
 */
package com.veltavo.debugoverlay.tracking

import debuginfo.DebugInfoTracker
import debuginfo.ErrorInformationTracker
import debuginfo.SegmentInformationTracker
import debuginfo.TracksInformationTracker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class DebugInformationTrackerProvider(
    segmentInformationTracker: SegmentInformationTracker,
    errorInformationTracker: ErrorInformationTracker,
    tracksInformationTracker: TracksInformationTracker
) : LifecycleObserver {

    private val trackers: List<DebugInfoTracker> = listOf(
        segmentInformationTracker,
        errorInformationTracker,
        tracksInformationTracker
    )

    /**
     * Must be set by whoever registers this observer; if it is left null, onDestroy cannot
     * unregister it.
     */
    var lifecycle: Lifecycle? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        trackers.forEach {
            it.start()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        trackers.forEach {
            it.release()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle?.removeObserver(this)
        lifecycle = null
    }
}
