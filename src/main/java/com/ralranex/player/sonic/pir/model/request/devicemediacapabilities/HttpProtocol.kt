package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

/**
 * Whether plain HTTP delivery is supported.
 */
data class HttpProtocol(
  val isSupported: Boolean? = null,
)
