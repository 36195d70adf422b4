/*
 * Converts player-side playback requests into sonic client request models, using the object mapper
 * from ObjectMapperProvider for the parts whose types differ. Channel and video requests are
 * handled the same way, apart from the id field each carries.
 */
package com.veltavo.tve.player.playbackinforesolver

import com.veltavo.sonicclient.ObjectMapperProvider
import com.veltavo.sonicclient.model.SChannelPlaybackInfo
import com.veltavo.sonicclient.model.SDeviceInfo
import com.veltavo.sonicclient.model.SVideoPlaybackInfo
import com.ralranex.player.sonic.pir.model.request.ChannelPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.request.VideoPlaybackInfoRequest

internal class SonicRequestMapper {

    fun toSonicChannelInfo(channelPlaybackInfo: ChannelPlaybackInfoRequest): SChannelPlaybackInfo {
        return ObjectMapperProvider.run {
            // Device info is copied by writing it to JSON and reading it back as SDeviceInfo, so a
            // field carries over only where the JSON property names match.
            SChannelPlaybackInfo(
                channelId = channelPlaybackInfo.channelId,
                deviceInfo = objectMapper().readValue(
                    objectMapper().writeValueAsString(channelPlaybackInfo.deviceInfo),
                    SDeviceInfo::class.java
                ),
                wisteriaProperties = channelPlaybackInfo.wisteriaProperties?.let {
                    // A present wisteria string is parsed as JSON into a generic value. A null
                    // string stays null, and malformed JSON makes the parser throw.
                    objectMapper().readValue(it, Any::class.java)
                }
            )
        }
    }

    fun toSonicVideoInfo(videoPlaybackInfo: VideoPlaybackInfoRequest): SVideoPlaybackInfo {
        return ObjectMapperProvider.run {
            SVideoPlaybackInfo(
                videoId = videoPlaybackInfo.videoId,
                wisteriaProperties = videoPlaybackInfo.wisteriaProperties?.let {
                    objectMapper().readValue(it, Any::class.java)
                },
                deviceInfo = objectMapper().readValue(
                    objectMapper().writeValueAsString(videoPlaybackInfo.deviceInfo),
                    SDeviceInfo::class.java
                )
            )
        }
    }
}
