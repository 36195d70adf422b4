/*
 * The subtypes share one start and release contract, so an observer can drive any tracker the same
 * way; each subtype only names what it tracks.
 */
package com.veltavo.debugoverlay.tracking

/**
 * A source of debug-overlay information that runs only between [start] and [release];
 * [TrackerLifecycleObserver] starts it when the lifecycle starts and releases it when it stops.
 */
interface Tracker {
    fun start()
    fun release()
}

/** Tracks the media segments being loaded and played. */
interface SegmentInformationTracker : Tracker

/** Tracks the player's errors. */
interface ErrorInformationTracker : Tracker

/** Tracks the available and selected audio and caption tracks. */
interface TracksInformationTracker : Tracker
