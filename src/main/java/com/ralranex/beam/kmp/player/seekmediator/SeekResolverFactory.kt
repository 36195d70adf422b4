package com.ralranex.beam.kmp.player.seekmediator

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Factory for creating [SeekResolver] instances.
 */
interface SeekResolverFactory {
    /**
     * Creates a [SeekResolver] for the given timeline state.
     *
     * @param timelineState State flow providing access to the current timeline manifest
     * @param streamScope Coroutine scope of the stream
     * @return A [SeekResolver] implementation
     */
    fun createResolver(
        timelineState: StateFlow<ManifestPeriod?>,
        streamScope: CoroutineScope
    ): SeekResolver
}
