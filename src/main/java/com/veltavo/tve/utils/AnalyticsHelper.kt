/*
 * Remembers the ids of videos already logged, so each video id is logged at most once for as long
 * as this instance lives.
 */
package com.veltavo.tve.utils

import com.veltavo.luna.data.models.Video
import com.veltavo.luna.templateengine.PageRequestListener
import logging.Logger

/** Analytics of a page's player component: each video it loads is tracked once per page. */
class AnalyticsHelper(private val pageRequestListener: PageRequestListener) {
    private val tracked = mutableSetOf<String>()

    /**
     * This is a read-only view of the live set, so it grows as videos are tracked.
     */
    val trackedVideoIds: Set<String>
        get() = tracked

    fun trackVideo(video: Video) {
        // add returns false for an id that is already present, so repeats are skipped.
        if (tracked.add(video.id)) Logger.debug("player video %s shown on %s", video.id, pageRequestListener.javaClass.simpleName)
    }
}
