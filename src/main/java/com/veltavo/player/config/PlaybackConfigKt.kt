package com.veltavo.player.config

/**
 * Return true if streamOverMobileNetwork is true or isOfflinePlayback is true.
 * Otherwise, return false.
 */
fun PlaybackConfig.isOfflineOrSessionEnabled(): Boolean =
    streamOverMobileNetwork || isOfflinePlayback
