/*
 * Adds a factory on EventVisitor's companion that wraps optional player and error callbacks in an
 * EventStreamForwarder, returning null only when both are null.
 */
package com.ralranex.adtech.dplus.eventstream

import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.android.events.callbacks.ErrorCallback
import com.veltavo.android.events.callbacks.PlayerCallback
import com.ralranex.adtech.dplus.eventstream.callbacks.EventStreamForwarder

fun EventVisitor.Companion.wrapCallbacks(
    playerCallback: PlayerCallback?,
    errorCallback: ErrorCallback?
): EventVisitor? {
    // If no callbacks to wrap, return null
    if (playerCallback == null && errorCallback == null) return null
    // If either callback is present, both are passed on, so one may be null.
    return EventStreamForwarder(playerCallback, errorCallback)
}
