/*
 * Request body for video playback info with the same device data, but immutable.
 * wisteriaProperties has no default, so callers must pass it even when it is null.
 */
package com.ralranex.player.sonic.pir.model.request

import com.ralranex.player.sonic.pir.model.request.deviceinfo.DeviceInfo
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.DeviceCapabilities

data class VideoPlaybackInfoRequest(
  val videoId: String,
  val deviceInfo: DeviceInfo,
  val deviceMediaCapabilities: DeviceCapabilities,
  val wisteriaProperties: String?,
)
