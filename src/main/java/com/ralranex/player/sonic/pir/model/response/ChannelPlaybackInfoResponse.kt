package com.ralranex.player.sonic.pir.model.response

/**
 * Playback info of a live channel.
 */
data class ChannelPlaybackInfoResponse(
    override val id: String? = null,
    override val streams: List<StreamEntry>? = null,
    override val ssaiInfo: Any? = null,
    override val error: ResponseError? = null,
    override val progressReportInterval: Long? = null,
    override val packages: PlaybackPackages? = null,
) : PlaybackResponse
