package com.veltavo.player.cast.data

/**
 * The connection data the receiver needs to reach the app's backend as the signed-in user; sent in
 * the custom data of each load.
 */
data class SonicCastConnectionMetadata(
    val host: String?,
    val token: String?,
    val realm: String?,
    val siteId: String?,
    val appName: String?,
    val contentType: String? = null
) : CastConnectionMetadata
