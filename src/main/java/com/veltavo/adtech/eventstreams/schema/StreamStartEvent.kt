/*
 * Error schema without stream attributes: type, optional message and name, error code and
 * timestamp.
 */
package com.veltavo.adtech.eventstreams.schema

/**
 * An error: of the playback or of an ad-tech module.
 */
interface StreamStartEvent {
    val type: String
    val message: String?
    val name: String?

    fun errorCode(): String
    fun timestamp(): Long
}
