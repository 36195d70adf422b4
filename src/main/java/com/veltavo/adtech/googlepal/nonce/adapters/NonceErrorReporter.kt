/*
 * Sends nonce-generation failures to the telemetry logger. Loader errors and coroutine timeouts
 * are both wrapped in the same NonceGenerationErrorEvent type.
 */
package com.veltavo.adtech.googlepal.nonce.adapters

import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.googlepal.nonce.NonceGenerationException
import com.veltavo.adtech.googlepal.nonce.services.NonceErrorListener
import com.veltavo.adtech.googlepal.observability.NonceGenerationErrorEvent
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Keeps no state beyond the logger. Each callback builds exactly one event and hands it to
 * telemetryLogger.log.
 */
internal class NonceErrorReporter(
  private val telemetryLogger: EventLogger,
) : NonceErrorListener {

  override fun onNonceError(nonceGenerationException: NonceGenerationException) {
    telemetryLogger.log(NonceGenerationErrorEvent(nonceGenerationException))
  }

  override fun onTimeout(timeoutException: TimeoutCancellationException) {
    telemetryLogger.log(NonceGenerationErrorEvent(timeoutException))
  }
}
