package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

/**
 * Video decoders and the HDR formats they can decode.
 */
data class VideoCodecs(
  val decoders: List<VideoDecoder>? = null,
  val hdrFormats: List<String>? = null,
)
