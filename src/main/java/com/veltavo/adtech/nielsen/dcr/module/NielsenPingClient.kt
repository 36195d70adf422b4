package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload

/**
 * Nielsen client that provides the [sendPayload] and [sendEmmPing] methods.
 */
interface NielsenPingClient {
    /**
     * Sends one payload tagged with the app and session identifiers.
     */
    fun sendPayload(
        appId: String,
        sessionId: String,
        payload: RegionalNielsenPayload,
    )

    /**
     * The URL is passed as a template, so the session ID is filled into it by the implementation.
     */
    fun sendEmmPing(
        emmPingUrlTemplate: String,
        sessionId: String,
    )
}
