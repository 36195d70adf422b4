/*
 * Player states, each of which exposes the playhead it refers to; Seeked also keeps the playhead
 * it jumped from.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.MediaPosition

sealed class PlaybackState {
    abstract val playhead: Playhead

    data class Buffering(override val playhead: Playhead): PlaybackState()
    data class Playing(override val playhead: Playhead): PlaybackState()
    data class Paused(override val playhead: Playhead) : PlaybackState()
    data class Seeked(override val playhead: Playhead, val origin: Playhead) : PlaybackState()
    /**
     * Init has no real position, so it reports one shared playhead with both positions at zero.
     */
    data object Init : PlaybackState() {
        private val ZERO_PLAYHEAD = Playhead(MediaPosition(0), MediaPosition(0))
        override val playhead: Playhead
            get() = ZERO_PLAYHEAD
    }
}
