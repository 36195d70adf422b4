/*
 * Bundles one playback's changing state (playback state, playhead, active material, volume and a
 * deferred end status) with fixed metadata that is read when hits are built.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.common.Duration
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

class PlaybackSession(
    // Playback
    val ended: Deferred<StreamStatus>,
    val activeMaterial: Flow<ActiveMaterial>,
    val playbackState: StateFlow<PlaybackState>,
    val playhead: StateFlow<Playhead>,
    private val volumeState: StateFlow<Int>,
    val initialPlayhead: Playhead,
    val streamForm: StreamForm,
    // Player/Meta
    val playbackId: String,
    val autoPlayed: Boolean,
    val playerViewDims: Dimensions,
    val contentId: String?,
    val contentDuration: Duration?,
    val channelName: String?
) {
    /**
     * Each access returns the state flow's current value, so two reads can differ.
     */
    val volume
        get() = volumeState.value
}
