/*
 * Serves playback info for videos and channels in three steps. It converts a player request with
 * SonicRequestMapper, sends it to the sonic client's V3 endpoint, and converts the reply's
 * playback body with SonicResponseMapper. Both fetch methods follow the same steps, and neither
 * mapper keeps state between calls.
 */
package com.veltavo.tve.player.playbackinforesolver

import com.veltavo.sonicclient.apis.SonicClientApi
import com.ralranex.player.sonic.pir.core.PlaybackInfoProvider
import com.ralranex.player.sonic.pir.model.request.ChannelPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.request.VideoPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.response.ChannelPlaybackInfoResponse
import com.ralranex.player.sonic.pir.model.response.VideoPlaybackInfoResponse
import io.reactivex.i

internal class SonicPlaybackInfoSource(
    private val sonicClient: SonicClientApi,
    private val toPlaybackV3Mapper: SonicResponseMapper,
    private val toSonicPlaybackInfoMapper: SonicRequestMapper
) : PlaybackInfoProvider {

    override fun fetchVideoPlaybackInfo(videoPlaybackInfoRequestPayload: VideoPlaybackInfoRequest):
        i<VideoPlaybackInfoResponse> {
            // The request is converted when this method is called, not on subscription. A
            // conversion error, such as an unparsable wisteria string, is therefore thrown to the
            // caller instead of arriving through the returned stream.
            return sonicClient.getVideoPlaybackInfoV3(
                toSonicPlaybackInfoMapper.toSonicVideoInfo(videoPlaybackInfoRequestPayload)
            ).flatMap {
                // A response without a playback body completes empty, with no response.
                it.playback?.let { infoResponse ->
                    i.just(toPlaybackV3Mapper.toVideoPlaybackInfo(infoResponse))
                } ?: i.empty()
            }
    }

    override fun fetchChannelPlaybackInfo(channelPlaybackInfo: ChannelPlaybackInfoRequest):
        i<ChannelPlaybackInfoResponse> {
            return sonicClient.getChannelPlaybackInfoV3(
                toSonicPlaybackInfoMapper.toSonicChannelInfo(channelPlaybackInfo)).flatMap {
                // Same empty result as the video path.
                it.playback?.let { infoResponse ->
                    i.just(toPlaybackV3Mapper.toChannelPlaybackInfo(infoResponse))
                } ?: i.empty()
            }
    }
}
