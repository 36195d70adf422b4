/*
 * An offline playback hook with one entry point, prepare, which takes no input and returns
 * nothing.
 */
package com.veltavo.player.downloadmanager

/**
 * Download (offline playback) support the host can hand to the player builder; it is prepared
 * before the player's DI container starts, so offline data is ready when the session resolves it.
 */
interface DownloadFeatureProvider {
    fun prepare()
}
