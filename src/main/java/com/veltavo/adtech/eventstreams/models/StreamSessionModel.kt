/*
 * Holds per-session stream attributes, converting core enums into module types and filling in a
 * missing provider session id. The secondary constructor reads every field from
 * CoordinatorEventData except the stream timer, which is passed separately.
 */
package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.events.CoordinatorEventData
import com.veltavo.adtech.eventstreams.attributes.StreamAttributes

class StreamSessionModel(
    streamProviderSessionId: String?,
    private val playbackId: String,
    playbackStartType: PlaybackStartType,
    override val streamTimer: Duration,
    override val videoId: String,
    streamType: StreamType,
    private val selectedClientStreamType: String?,
    private val playlistId: String?,
) : StreamAttributes {

    /**
     * Returns the playback identifier on every read.
     */
    override val clientStreamType: String
        get() = playbackId

    /**
     * Arguments are positional, so their order must match the primary constructor's parameter
     * order.
     */
    constructor(
        context: CoordinatorEventData,
        totalStreamWatched: Duration,
    ) : this(
        context.streamProviderSessionId,
        context.playbackId,
        context.playbackStartedBy,
        totalStreamWatched,
        context.videoId,
        context.streamType,
        context.clientStreamType,
        context.playlistId,
    )

    /**
     * Converted once, at construction; for example, END_CARD becomes StartType.END_CARD.
     */
    override val startType: StartType =
        playbackStartType.toStartType()

    /**
     * A null provider id becomes the literal "unknown", so this value is never null.
     */
    override val streamProviderSessionId: String = streamProviderSessionId ?: "unknown"

    override val streamType: StreamKind =
        streamType.toStreamType()
}
