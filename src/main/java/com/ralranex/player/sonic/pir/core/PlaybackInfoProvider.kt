/*
 * Fetches playback info for a video or a channel from a request payload, and returns each result
 * as a Maybe that may complete empty.
 */
package com.ralranex.player.sonic.pir.core

import com.ralranex.player.sonic.pir.model.request.ChannelPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.request.VideoPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.response.ChannelPlaybackInfoResponse
import com.ralranex.player.sonic.pir.model.response.VideoPlaybackInfoResponse

import io.reactivex.Maybe

interface PlaybackInfoProvider {
    /**
     * The resolver turns an empty result into an error through toSingle, and then into an error
     * result.
     */
    fun fetchVideoPlaybackInfo(videoPlaybackInfoRequestPayload: VideoPlaybackInfoRequest): Maybe<VideoPlaybackInfoResponse>
    fun fetchChannelPlaybackInfo(channelPlaybackInfo: ChannelPlaybackInfoRequest): Maybe<ChannelPlaybackInfoResponse>
}
