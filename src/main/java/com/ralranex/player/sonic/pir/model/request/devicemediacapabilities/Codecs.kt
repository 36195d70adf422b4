/*
 * Groups video and audio codec support for DeviceCapabilities. Either part may be null.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

data class Codecs(
  val video: VideoCodecs? = null,
  val audio: AudioCodecs? = null,
)
