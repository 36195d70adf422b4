/*
 * The four ways a start can be reported; the event streams module maps a request's start type onto
 * them with toStartType.
 */
package com.veltavo.adtech.eventstreams.models

/**
 * How the playback of a stream was started, as reported in stream events.
 */
enum class StartType {
    USER_INITIATED,
    AUTO,
    CONTINUOUS,
    END_CARD,
}
