/*
 * Adds a severity, a level and a category string to the error schema; implementers need not supply
 * errorCode, since a default override covers it.
 */
package com.veltavo.adtech.eventstreams.schema

/**
 * An error reported by the ad-tech SDK's own telemetry.
 */
interface TelemetryEvent : StreamStartEvent {
    val severity: Severity
    val level: Level
    val category: String

    /** The telemetry category is the error's code. */
    override fun errorCode(): String = category

    enum class Severity {
        USER_FACING,
        INTERNAL,
    }

    enum class Level {
        ERROR,
        WARNING,
        INFO,
    }
}
