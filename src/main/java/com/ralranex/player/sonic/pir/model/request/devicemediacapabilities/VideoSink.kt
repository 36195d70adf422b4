/*
 * Request models of the video output; every field is nullable and defaults to null.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

/**
 * The video output: what it can show and its last known size.
 */
data class VideoSink(
  val capabilities: VideoSinkCapabilities? = null,
  val lastKnownStatus: VideoSinkStatus? = null,
)

/**
 * Gamut and HDR format names, passed on as the source gives them.
 */
data class VideoSinkCapabilities(
  val colorGamuts: List<String>? = null,
  val hdrFormats: List<String>? = null,
)

/**
 * Last known output width and height, null when not known.
 */
data class VideoSinkStatus(
  val width: Int? = null,
  val height: Int? = null,
)
