/*
 * Platform part of the capabilities, with optional network state and video sink.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

data class DevicePlatform(
  val network: Network? = null,
  val videoSink: VideoSink? = null,
)
