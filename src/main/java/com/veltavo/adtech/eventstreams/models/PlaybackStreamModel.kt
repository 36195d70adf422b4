/*
 * Combines stream-session attributes and playhead positions into one PlaybackAttributes,
 * delegating each interface to the object passed in. The secondary constructor builds both parts
 * from a coordinator event and its stream time.
 */
package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.modules.events.CoordinatorEventData
import com.veltavo.adtech.core.modules.events.StreamTime
import com.veltavo.adtech.eventstreams.attributes.PlaybackAttributes
import com.veltavo.adtech.eventstreams.attributes.PlayheadAttributes
import com.veltavo.adtech.eventstreams.attributes.StreamAttributes

class PlaybackStreamModel(
    private val streamAttributes: StreamAttributes,
    private val playheadAttributes: PlayheadAttributes,
    playbackStartType: PlaybackStartType,
) : PlaybackAttributes,
    StreamAttributes by streamAttributes,
    PlayheadAttributes by playheadAttributes {

    /**
     * The stream timer is set to the total stream watched taken from the stream time.
     */
    constructor(context: CoordinatorEventData, streamTime: StreamTime) : this(
        streamAttributes = StreamSessionModel(
            context,
            totalStreamWatched = streamTime.totalStreamWatched,
        ),
        playheadAttributes = PlayheadPositions(streamTime),
        playbackStartType = context.playbackStartedBy,
    )

    /**
     * Both PlaybackAttributes and the delegated StreamAttributes declare startType, so it must be
     * overridden here. It is recomputed from the start type passed in, and it matches the
     * delegate's value only when both come from the same event, as in the secondary constructor.
     */
    override val startType: StartType =
        playbackStartType.toStartType()
}
