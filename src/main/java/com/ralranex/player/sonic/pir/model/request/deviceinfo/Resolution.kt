package com.ralranex.player.sonic.pir.model.request.deviceinfo

/**
 * A size in pixels, used for the screen and for the player view.
 */
data class Resolution(
    val width: Int,
    val height: Int,
)
