/*
 * Only three values, and a stream is exactly one of them.
 */
package com.veltavo.adtech.core.models

/**
 * The kind of stream being played: on demand, a live simulcast, or a live event restarted from
 * its beginning.
 */
enum class StreamType {
    VOD,
    SIMULCAST,
    STARTOVER,
}
