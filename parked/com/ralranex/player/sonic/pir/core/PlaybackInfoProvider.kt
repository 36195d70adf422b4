package com.ralranex.player.sonic.pir.core

import com.ralranex.player.sonic.pir.model.request.ChannelPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.request.VideoPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.response.ChannelPlaybackInfoResponse
import com.ralranex.player.sonic.pir.model.response.VideoPlaybackInfoResponse

import io.reactivex.i

/**
 * Each fetch returns a deferred result, so no request is made until the caller subscribes.
 */
interface PlaybackInfoProvider {
    fun fetchVideoPlaybackInfo(videoPlaybackInfoRequestPayload: VideoPlaybackInfoRequest): i<VideoPlaybackInfoResponse>
    fun fetchChannelPlaybackInfo(channelPlaybackInfo: ChannelPlaybackInfoRequest): i<ChannelPlaybackInfoResponse>
}
