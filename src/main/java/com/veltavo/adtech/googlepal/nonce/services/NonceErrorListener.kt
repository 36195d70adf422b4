/*
 * Callback contract for the two failure kinds of nonce generation: a loader error wrapped as
 * NonceGenerationException, or a coroutine timeout.
 */
package com.veltavo.adtech.googlepal.nonce.services

import com.veltavo.adtech.googlepal.nonce.NonceGenerationException
import kotlinx.coroutines.TimeoutCancellationException

interface NonceErrorListener {
  fun onNonceError(nonceGenerationException: NonceGenerationException)

  fun onTimeout(timeoutException: TimeoutCancellationException)
}
