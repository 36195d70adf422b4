/*
 * Unlike EventType, it carries no code, and only these two values exist.
 */
package com.veltavo.adtech.gemius

/**
 * How a stream is watched: on demand, or live (a channel's transmission, live or from its start).
 */
enum class StreamForm {
    VOD,
    LIVE,
}
