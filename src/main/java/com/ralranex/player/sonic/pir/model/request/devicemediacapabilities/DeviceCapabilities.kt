/*
 * Root of the media capability tree sent with both playback-info requests. Every branch is
 * optional and defaults to null.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

data class DeviceCapabilities(
  val manifest: Manifests? = null,
  val segments: Segments? = null,
  val codecs: Codecs? = null,
  val contentProtection: ContentProtection? = null,
  val devicePlatform: DevicePlatform? = null,
)
