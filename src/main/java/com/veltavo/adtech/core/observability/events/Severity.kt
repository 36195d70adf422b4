/*
 * A one-value enum; ERROR is the only severity defined.
 */
package com.veltavo.adtech.core.observability.events

/**
 * How serious a telemetry event is; error events report ERROR.
 */
enum class Severity {
    ERROR,
}
