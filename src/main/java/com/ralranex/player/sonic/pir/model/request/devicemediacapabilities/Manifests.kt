/*
 * Wraps the supported manifest formats for DeviceCapabilities. The formats may be null.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

data class Manifests(
  val formats: ManifestFormats? = null,
)
