package com.veltavo.adtech.eventstreams.attributes

import com.veltavo.adtech.eventstreams.models.StartType
import com.veltavo.adtech.eventstreams.models.StreamKind

/**
 * Session-level attributes shared by every stream event; StreamAttributes extends this with timing
 * and provider data.
 */
interface StreamSessionAttributes {
    /**
     * Describes the mechanism through which the playback of this stream was initiated.
     */
    val startType: StartType

    /**
     * Identifier of the current playback.
     */
    val clientStreamType: String

    /**
     * The stream category expressed as [StreamKind].
     */
    val streamType: StreamKind

    /**
     * Identifier of the video rendered in the current stream.
     */
    val videoId: String
}
