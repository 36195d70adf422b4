package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

/**
 * An inclusive min/max range for one level constraint.
 */
data class Constraint(
  val min: Int? = null,
  val max: Int? = null,
)
