/*
 * Describes one video decoder: its codec, profiles, maximum level and optional constraints for
 * that level.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

data class VideoDecoder(
  val codec: String? = null,
  val profiles: List<String>? = null,
  val maxLevel: String? = null,
 val levelConstraints: LeveLConstraints? = null,
)
