/*
 * Declares the single error hook, which EventsPublisher implements by posting the payload to its
 * endpoint.
 */
package com.veltavo.android.events.callbacks

import com.veltavo.android.events.payloads.ErrorPayload

/**
 * Receives error events for the events library.
 */
interface ErrorCallback {
    fun FireErrorEvent(payload: ErrorPayload)
}
