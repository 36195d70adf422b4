/*
 * Request body for channel playback info: a channel id plus device info and media capabilities.
 * The properties are mutable, and the two optional strings default to null.
 */
package com.ralranex.player.sonic.pir.model.request

import com.ralranex.player.sonic.pir.model.request.deviceinfo.DeviceInfo
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.DeviceCapabilities

data class ChannelPlaybackInfoRequest(
  var channelId: String,
  var deviceInfo: DeviceInfo,
  var deviceMediaCapabilities: DeviceCapabilities,
  var wisteriaProperties: String? = null,
  var requestedProvider: String? = null,
)
