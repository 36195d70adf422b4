/*
 * The common shape of the video and channel responses, which lets callers read either through one
 * type; every member is nullable.
 */
package com.ralranex.player.sonic.pir.model.response

/**
 * What the playback-info endpoint answers for a video or a channel: the streams to play, the SSAI
 * info, the user's packages, or the error that stopped the request.
 */
interface PlaybackResponse {
    val id: String?
    val streams: List<StreamEntry>?
    val ssaiInfo: Any?
    val error: ResponseError?
    val progressReportInterval: Long?
    val packages: PlaybackPackages?
}
