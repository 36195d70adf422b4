/*
 * Records what was playing when a session ended, with a helper that turns that record into an
 * optional position.
 */
package com.veltavo.player.cast.data

/**
 * What the receiver was playing when the cast session ended: content at a position, or nothing
 * the sender can continue from.
 */
sealed class InterruptedContentType {
    data class Content(val positionMs: Long) : InterruptedContentType()
    object None : InterruptedContentType()
}

/**
 * The receiver position to continue from locally, or null when there is none.
 */
fun InterruptedContentType.getLastCastPositionMs(): Long? = when (this) {
    is InterruptedContentType.Content -> positionMs
    // None yields null, so a caller gets no position to continue from.
    InterruptedContentType.None -> null
}
