/*
 * Answers the player's playback-info requests for videos and channels by sending them to the app's
 * backend. Each request is turned into JSON and posted to its path, and the answer is read back
 * into the matching response type.
 */
package com.veltavo.tve.player.playbackinforesolver

import com.veltavo.luna.data.api.LunaApi
import com.ralranex.player.sonic.pir.core.PlaybackInfoProvider
import com.ralranex.player.sonic.pir.model.request.ChannelPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.request.VideoPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.response.ChannelPlaybackInfoResponse
import com.ralranex.player.sonic.pir.model.response.VideoPlaybackInfoResponse
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers

/**
 * The Sonic resolver's playback info, from the app's backend: each request is posted to the
 * video or channel endpoint of the Luna session when subscribed, off the main thread.
 */
class LunaPlaybackInfoProvider(
    private val api: LunaApi,
    private val client: PlaybackboxClient,
    private val mapper: PlaybackInfoMapper
) : PlaybackInfoProvider {

    /**
     * Nothing is sent until subscription, and each subscription posts again. A ResponseError
     * thrown by the client ends the Maybe with that error, and subscribeOn moves the work to the
     * IO scheduler.
     */
    override fun fetchVideoPlaybackInfo(videoPlaybackInfoRequestPayload: VideoPlaybackInfoRequest): Maybe<VideoPlaybackInfoResponse> =
        Maybe.fromCallable {
            mapper.fromJson(client.post(api, PlaybackboxClient.VIDEO_PATH, mapper.toJson(videoPlaybackInfoRequestPayload)), VideoPlaybackInfoResponse::class.java)
        }.subscribeOn(Schedulers.io())

    override fun fetchChannelPlaybackInfo(channelPlaybackInfo: ChannelPlaybackInfoRequest): Maybe<ChannelPlaybackInfoResponse> =
        Maybe.fromCallable {
            mapper.fromJson(client.post(api, PlaybackboxClient.CHANNEL_PATH, mapper.toJson(channelPlaybackInfo)), ChannelPlaybackInfoResponse::class.java)
        }.subscribeOn(Schedulers.io())
}
