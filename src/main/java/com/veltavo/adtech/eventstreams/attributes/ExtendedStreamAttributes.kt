package com.veltavo.adtech.eventstreams.attributes

import com.veltavo.adtech.common.Dimensions

/**
 * Definition of a complete set of stream attributes.
 */
interface ExtendedStreamAttributes : FlagAttributes {
    /**
     * Describes whether autoPlay was enabled for this video stream.
     */
    val autoPlay: Boolean?

    /**
     * Counts the number of times the current video has started playing.
     */
    val playCount: Int

    /**
     * Identifier of the site or property the stream belongs to.
     */
    val sourceId: String

    /**
     * Indicates if the current video stream is a live stream.
     */
    val live: Boolean?

    /**
     * Captures the device type the video was played on.
     */
    val deviceKind: Dimensions

    /**
     * Identifier of the playback list that the stream belongs to.
     */
    val playlistId: String

    /**
     * Duration of the stream expressed in milliseconds.
     */
    val durationMillis: Long?

    /**
     * Identifier of the session in which the stream started.
     */
    val sessionKey: String
}
