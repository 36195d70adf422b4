/*
 * Builds the two playback-info request bodies, one keyed by a channel id and one by a video id,
 * from device info and media capabilities that are already mapped. Both methods pass their
 * arguments straight through without checks, and the nullable wisteriaProperties is forwarded
 * unchanged, null included.
 */
package com.ralranex.player.sonic.pir.mapper

import com.ralranex.player.sonic.pir.model.request.ChannelPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.request.VideoPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.request.deviceinfo.DeviceInfo
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.DeviceCapabilities

class RequestMapper {
    /**
     * No validation is done, so an empty channelId is passed on as is.
     */
    fun buildChannelRequest(
        channelId: String,
        sDeviceInfo: DeviceInfo,
        deviceMediaCapabilities: DeviceCapabilities,
        wisteriaProperties: String?
    ): ChannelPlaybackInfoRequest {
        return ChannelPlaybackInfoRequest(
            channelId = channelId,
            deviceInfo = sDeviceInfo,
            deviceMediaCapabilities = deviceMediaCapabilities,
            wisteriaProperties = wisteriaProperties,
        )
    }

    fun buildVideoRequest(
        videoId: String,
        sDeviceInfo: DeviceInfo,
        sDeviceMediaCapabilities: DeviceCapabilities,
        wisteriaProperties: String?
    ): VideoPlaybackInfoRequest {
        return VideoPlaybackInfoRequest(
            videoId = videoId,
            deviceInfo = sDeviceInfo,
            deviceMediaCapabilities = sDeviceMediaCapabilities,
            wisteriaProperties = wisteriaProperties,
        )
    }
}
