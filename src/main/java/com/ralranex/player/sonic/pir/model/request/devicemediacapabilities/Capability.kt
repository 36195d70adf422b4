/*
 * Network capability entry that holds only optional protocol support.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

data class Capability(
  val protocols: Protocols? = null,
)
