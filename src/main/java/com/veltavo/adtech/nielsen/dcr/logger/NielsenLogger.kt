/*
 * Writes Nielsen diagnostics to Timber debug output under one fixed tag: free text, payloads with
 * their event, HTTP response codes and EMM ping results. Payload serialization failures are caught
 * and logged at error level rather than passed to the caller.
 */
package com.veltavo.adtech.nielsen.dcr.logger

import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.repository.serialize
import timber.log.Timber
import java.io.UnsupportedEncodingException

class NielsenLogger {

    fun log(message: String?) = Timber.tag(LOG_TAG).d(message)

    fun logPayload(payload: RegionalNielsenPayload) {
        try {
            log("Event ${payload.event.value}")
            // If serialize throws, the event line has already been logged but this payload line is
            // not.
            log("Event Payload ${payload.serialize()}")
        } catch (e: UnsupportedEncodingException) {
            Timber.e("Error while serializing Nielsen payload: $e")
        } catch (e: IllegalArgumentException) {
            Timber.e("Error while serializing Nielsen payload: $e")
        }
    }

    fun logResponseCode(responseCode: Int) = log("Response Code $responseCode")

    fun logEmmPingResponse(url: String, responseCode: Int) {
        log("EMM Ping responded $responseCode for $url")
    }

    companion object {
        private const val LOG_TAG = "Nielsen"
    }
}
