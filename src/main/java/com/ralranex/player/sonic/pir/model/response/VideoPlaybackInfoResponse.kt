package com.ralranex.player.sonic.pir.model.response

/**
 * Playback info of a video; on top of the common fields it carries the skip markers and the user's
 * viewing history.
 */
data class VideoPlaybackInfoResponse(
    override val id: String? = null,
    override val streams: List<StreamEntry>? = null,
    override val ssaiInfo: Any? = null,
    override val error: ResponseError? = null,
    override val progressReportInterval: Long? = null,
    override val packages: PlaybackPackages? = null,
    val skipMarkers: SkipMarkers? = null,
    val viewingHistory: ViewingHistory? = null,
) : PlaybackResponse
