/*
 * Suspending contract that turns a request config into a NonceResult; PalNonceLoaderAdapter
 * implements it.
 */
package com.veltavo.adtech.googlepal.nonce.services

import com.veltavo.adtech.googlepal.nonce.NonceResult

interface NonceLoader {
  suspend fun loadNonce(requestConfig: NonceRequestConfig): NonceResult
}
