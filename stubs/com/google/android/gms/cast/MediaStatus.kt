// Stand-in for the Cast SDK's MediaStatus (play-services-cast is not served): the receiver player's
// state and idle reason values. The SDK's class has static constants that callers import one by
// one, which a Kotlin class can only offer as an object; so the status itself, the ids of the
// tracks the receiver has active, is the nested [Status].
package com.google.android.gms.cast

object MediaStatus {
    const val PLAYER_STATE_UNKNOWN = 0
    const val PLAYER_STATE_IDLE = 1
    const val PLAYER_STATE_PLAYING = 2
    const val PLAYER_STATE_PAUSED = 3
    const val PLAYER_STATE_BUFFERING = 4
    const val PLAYER_STATE_LOADING = 5
    const val IDLE_REASON_NONE = 0
    const val IDLE_REASON_FINISHED = 1
    const val IDLE_REASON_CANCELED = 2
    const val IDLE_REASON_INTERRUPTED = 3
    const val IDLE_REASON_ERROR = 4

    class Status(val activeTrackIds: LongArray?)
}
