package com.veltavo.adtech.googlepal.nonce.services

import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.NonceResult
import com.veltavo.adtech.googlepal.nonce.PalNonceProvider
import io.reactivex.Maybe

/**
 * Makes the PAL nonce of each playback request; as a [PalNonceProvider] it is the adapter the
 * Sonic and Bolt request builders take.
 */
interface NonceGenerator : PalNonceProvider {
    /**
     * Passing null removes any PPID previously set.
     */
    fun setPpid(ppid: String?)

    /**
     * Resets by clearing the PPID; generators with more state must override this.
     */
    fun clear() {
        setPpid(null)
    }

    /***
     * Generates a nonce.
     * Before generating a nonce, make sure to set the PPID if available.
     *
     * @return generated nonce; empty when none could be made
     */
    override fun observePalNonce(): Maybe<GooglePalNonce>

    /**
     * The manager of the last nonce made, to which the playback's signals go; null before the
     * first nonce.
     */
    fun getNonceManager(): NonceResult?
}
