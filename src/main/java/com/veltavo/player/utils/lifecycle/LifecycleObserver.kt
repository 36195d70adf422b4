/*
 * Process-wide flags live in one singleton. Two of the read-only flags are getters over writable
 * state, so every read sees the current setting.
 */
package com.veltavo.player.utils.lifecycle

/**
 * Player-wide lifecycle settings, read into each lifecycle event's
 * [com.veltavo.player.common.events.LifecycleEventParam]: whether the player is released when the
 * host goes to background, resumes playing when it comes back, and resolves the content again
 * when it comes back after a release.
 */
object LifecycleObserver {
    /** Overlays that keep playing in background (e.g. audio only) turn this off. */
    var destroyOnBackground: Boolean = true

    /**
     * Computed on each read, so turning destroyOnBackground off also turns off release with pause.
     */
    val releaseWithPause: Boolean get() = destroyOnBackground

    /**
     * Fixed at true; nothing in this object changes it.
     */
    val resumeWithPlay: Boolean = true

    private var resumedAfterRelease: Boolean = false

    /** True once the host resumed after the player was released, so the content must be resolved again. */
    val resolveWithPayload: Boolean get() = resumedAfterRelease

    fun setResumedAfterRelease(resumed: Boolean) {
        resumedAfterRelease = resumed
    }
}
