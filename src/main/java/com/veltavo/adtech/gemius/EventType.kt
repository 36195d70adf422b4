/*
 * Each hit kind carries the lowercase code written into the hit, not the enum name.
 */
package com.veltavo.adtech.gemius

/**
 * The kind of a Gemius hit, sent as its `et` parameter: a stream event (play, pause, seek, ...)
 * or a data hit (program and ad material descriptions).
 */
enum class EventType(val code: String) {
    STREAM("stream"),
    DATA("data"),
}
