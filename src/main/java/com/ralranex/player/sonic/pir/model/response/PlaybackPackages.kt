package com.ralranex.player.sonic.pir.model.response

/**
 * The packages, products and features the user's subscription gives.
 */
data class PlaybackPackages(
    val packages: List<String> = emptyList(),
    val products: List<String>? = null,
    val features: List<String>? = null,
)
