/*
 * Failure kinds as analytics strings.
 */
package com.veltavo.tve.ui.components.utils

/** The kind of failure an error reported to analytics is, by the name analytics knows it under. */
enum class ErrorDetails(val value: String) {
    AUTHENTICATION("authentication"),
    CONCURRENTSTREAMLIMIT("concurrent-stream-limit"),
    NETWORKCONNECTION("network-connection"),
    PLAYBACK("playback")
}
