package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

/**
 * Segment container formats; the player's capabilities carry none, so the mapper leaves it null.
 */
data class Segments(
  val formats: List<String>? = null,
)
