/*
 * Pairs the nonce with three signal callbacks; MeasurementService invokes them only while tracking
 * is confirmed.
 */
package com.veltavo.adtech.googlepal.nonce

/**
 * One loaded PAL nonce and the manager that made it: the playback's signals go back to the same
 * manager.
 */
interface NonceResult {
    val nonce: GooglePalNonce

    fun onAdClick()

    fun onPlaybackStart()

    fun onPlaybackEnd()
}
