/*
 * Every marker has an event id, start type, video id and stream type; stream id, asset id and
 * provider session id may be null.
 */
package com.veltavo.adtech.core.models

/**
 * Identifies the playback an event belongs to.
 *
 * @property eventId the playback id the event belongs to
 * @property playbackInfo how the playback was started
 */
interface EventMarker {
    val eventId: String
    val playbackInfo: PlaybackStartType
    val videoId: String
    val streamType: StreamType
    val streamId: String?
    val assetId: String?
    val streamProviderSessionId: String?
}
