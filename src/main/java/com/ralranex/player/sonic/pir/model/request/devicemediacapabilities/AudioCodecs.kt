package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

/**
 * Audio decoders of the device.
 */
data class AudioCodecs(
  val decoders: List<AudioDecoder>? = null,
)

/**
 * An audio decoder: codec family and the profiles it supports.
 */
data class AudioDecoder(
  val codec: String? = null,
  val profiles: List<String>? = null,
)
