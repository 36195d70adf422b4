/*
 * Optional width, height and frame-rate constraints held by a VideoDecoder.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

data class LeveLConstraints(
  val width: Constraint? = null,
  val height: Constraint? = null,
  val framerate: Constraint? = null,
)
