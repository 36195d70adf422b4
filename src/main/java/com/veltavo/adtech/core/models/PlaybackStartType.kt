package com.veltavo.adtech.core.models

/**
 * How the playback was started.
 */
enum class PlaybackStartType {
    USER_INITIATED,
    AUTO,
    CONTINUOUS,
    END_CARD,
}
