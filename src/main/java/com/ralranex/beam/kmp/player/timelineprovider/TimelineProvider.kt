package com.ralranex.beam.kmp.player.timelineprovider

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import kotlinx.coroutines.flow.Flow

/**
 * Defines the contract for components responsible for managing timeline data and state.
 * Implementations of this interface handle updates from different stream sources (VOD or Live)
 * and expose a consistent way to observe the current timeline state.
 */
public interface TimelineProvider {

    /**
     * Exposes the current state of the timeline as a [Flow].
     * Collectors are notified when the timeline structure changes.
     * Emits `null` when no timeline data is available.
     */
    val timelineState: Flow<ManifestPeriod?>

    /**
     * Uses the given [StreamManifest] to generate timeline data onto the [timelineState].
     */
    fun applyManifest(manifest: StreamManifest)

    /**
     * Takes the given timed metadata and generates any timeline objects required, which are then emitted to [timelineState].
     * This function can be called multiple times.
     */
    fun applyTimedMetadata(timedMetadata: List<Any>)

    /** Begins any data feeds or other operations required for the TimelineProvider. */
    fun load()
}
