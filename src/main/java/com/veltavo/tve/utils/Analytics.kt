/*
 * Both calls only write debug log lines that name the lifecycle owner's class. trackItemClick then
 * runs the given navigation, and nothing here sends the click to eventTracker.
 */
package com.veltavo.tve.utils

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.tve.eventtracker.EventTracker
import logging.Logger

/** The app's list analytics: a list shown, an item of it clicked. */
object Analytics {

    fun trackListLoaded(owner: LifecycleOwner) {
        Logger.debug("list loaded on %s", owner.javaClass.simpleName)
    }

    /**
     * Runs [then], the navigation the click leads to. The click reaches the trackers once, from the
     * page the list stands on (its page loader reports every item click).
     */
    fun trackItemClick(
        context: Context,
        item: CollectionItem,
        owner: LifecycleOwner,
        eventTracker: EventTracker,
        then: () -> Unit
    ) {
        Logger.debug("item %s clicked on %s", item.id, owner.javaClass.simpleName)
        // The navigation runs right after the log line, on the caller's thread.
        then()
    }
}
