package com.veltavo.adtech.adskip

/**
 * Why the ad skip rules move the playhead around a break.
 */
enum class SeekReason {
    /** Over a break already watched, to the content after it. */
    SKIP,

    /** Back to a break not yet watched instead of one already watched. */
    WATCH_DIFFERENT,
}
