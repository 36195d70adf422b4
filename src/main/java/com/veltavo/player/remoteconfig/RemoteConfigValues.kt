package com.veltavo.player.remoteconfig

/**
 * Every flag defaults to enabled; remote config can only turn one off per device model.
 */
data class RemoteConfigValues(
    val cpe3049FixEnabled: Boolean = true,
    val cpe3470FixEnabled: Boolean = true,
    val cpe3742FixEnabled: Boolean = true,
    val cpe3744FixEnabled: Boolean = true,
    val genericCodecExceptionFixEnabled: Boolean = true
)
