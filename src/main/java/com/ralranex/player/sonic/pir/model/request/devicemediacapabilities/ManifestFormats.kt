package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

/**
 * Manifest formats the player takes; an empty dash object means the service's defaults.
 */
data class ManifestFormats(
  val dash: Any? = null,
)
