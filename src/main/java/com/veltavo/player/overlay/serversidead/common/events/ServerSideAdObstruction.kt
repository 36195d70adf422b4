/*
 * Pairs a view id with a Purpose; because this is a data class, two entries for the same view and
 * purpose compare equal.
 */
package com.veltavo.player.overlay.serversidead.common.events

/**
 * A view of the player that lies over the video while a server-side ad plays, by its view id, with
 * the reason it is there (told to ad measurement as a friendly obstruction).
 */
data class ServerSideAdObstruction(
    val viewId: Int,
    val purpose: Purpose,
) {
    /** Why the view covers the ad. */
    enum class Purpose {
        VIDEO_CONTROLS,
        CLOSE_AD,
        NOT_VISIBLE,
        OTHER,
    }
}
