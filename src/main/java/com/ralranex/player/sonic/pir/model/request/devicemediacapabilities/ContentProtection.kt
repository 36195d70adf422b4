package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

/**
 * The DRM systems of the device.
 */
data class ContentProtection(
  val contentDecryptionModules: List<ContentDecryptionModule>? = null,
)

/**
 * A DRM key system and its security level.
 */
data class ContentDecryptionModule(
  val keySystem: String? = null,
  val securityLevel: String? = null,
)
