/*
 * Network entry of DevicePlatform: protocol support through Capability, plus the last known status
 * as a string.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

data class Network(
  val capabilities: Capability? = null,
  val lastKnownStatus: String? = null,
)
