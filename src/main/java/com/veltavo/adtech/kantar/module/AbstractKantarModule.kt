/*
 * Holds the playback state shared by the live and VOD modules and exposes it through the read-only
 * PlaybackStateSource view, with the player size taken from the subclass's adapter.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.modules.events.LoadedMetadata

internal abstract class AbstractKantarModule(
    loadedMetadata: LoadedMetadata,
    adapter: KantarAdapter,
    val state: PlaybackState = createInitialState(loadedMetadata),
) : PlaybackStateSource {
    /**
     * Subclasses override this, and height and width read its playerSize each time they are
     * accessed.
     */
    abstract val adapter: KantarAdapter

    override val isCasting: Boolean
        get() = false

    override val height: Int
        get() = adapter.playerSize.height

    override val width: Int
        get() = adapter.playerSize.width

    override val duration: Duration
        get() = state.duration

    override val position: MediaPosition
        get() = state.position
}
