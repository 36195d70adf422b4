package com.veltavo.adtech.eventstreams.attributes

import com.veltavo.adtech.eventstreams.models.StartType

/**
 * Definition of a collection of attributes and playhead positions used to describe
 * the media that is to be rendered in the stream.
 */
interface PlaybackAttributes : StreamAttributes, PlayheadAttributes {
    /**
     * Describes how the playback of the stream was started.
     */
    override val startType: StartType
}
