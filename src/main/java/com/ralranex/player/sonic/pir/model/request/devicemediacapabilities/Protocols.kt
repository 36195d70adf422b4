/*
 * Holds protocol support for Capability. HTTP is its only entry, and it is optional.
 */
package com.ralranex.player.sonic.pir.model.request.devicemediacapabilities

data class Protocols(
  val http: HttpProtocol? = null,
)
