/*
 * Adapts a PAL NonceManager to NonceResult. Each click or playback callback forwards the matching
 * signal to the manager, then writes a debug log line showing the nonce.
 */
package com.veltavo.adtech.googlepal.nonce.adapters

import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.NonceResult
import com.google.ads.interactivemedia.pal.NonceManager
import timber.log.Timber

internal class PalNonce(
  private val nonceManager: NonceManager,
) : NonceResult {
  /**
   * Not cached: each read builds a new GooglePalNonce from the manager's current nonce, including
   * the reads inside the log messages below.
   */
  override val nonce: GooglePalNonce
    get() = GooglePalNonce(nonceManager.nonce)

  override fun onAdClick() {
    nonceManager.sendAdClick()
    Timber.d("Sent ad click for nonce $nonce")
  }

  override fun onPlaybackStart() {
    nonceManager.sendPlaybackStart()
    Timber.d("Sent playback start for nonce $nonce")
  }

  override fun onPlaybackEnd() {
    nonceManager.sendPlaybackEnd()
    Timber.d("Sent playback end for nonce $nonce")
  }
}
