package com.veltavo.adtech.sdk.brightline.eventstreams

import com.veltavo.adtech.eventstreams.schema.TelemetryEvent

/**
 * Every BrightLine failure shares this severity, type, code (its telemetry category) and level;
 * only the message differs.
 */
class BrightLineErrorEvent(override val message: String) : TelemetryEvent {

    override val severity: TelemetryEvent.Severity = TelemetryEvent.Severity.INTERNAL
    override val type: String = "adtech-brightline"
    override val category: String = "1050"
    override val level: TelemetryEvent.Level = TelemetryEvent.Level.ERROR
    override var name: String? = null
    private val createdAt = System.currentTimeMillis()
    override fun timestamp(): Long = createdAt
}
