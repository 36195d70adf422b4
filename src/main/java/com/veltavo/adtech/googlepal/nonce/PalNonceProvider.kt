/*
 * An RxJava Maybe that succeeds with one nonce or completes empty.
 */
package com.veltavo.adtech.googlepal.nonce

import io.reactivex.Maybe

/**
 * Gives the Google PAL nonce for the next playback request: empty when none could be made.
 */
interface PalNonceProvider {
    fun observePalNonce(): Maybe<GooglePalNonce>
}
