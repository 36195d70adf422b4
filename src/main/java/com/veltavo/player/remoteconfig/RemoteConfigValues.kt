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
) {
    /** Restart of the player after a timeout or an audio sink error. */
    fun isRetryEnabled(): Boolean = cpe3049FixEnabled

    /** Restart of the player after a codec failing with the generic 0xffffffff error. */
    fun isCodecRestartEnabled(): Boolean = cpe3744FixEnabled

    /** Retry of playback after any other codec exception. */
    fun isCodecRetryEnabled(): Boolean = genericCodecExceptionFixEnabled
}
