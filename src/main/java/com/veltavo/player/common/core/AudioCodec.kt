/*
 * Closed set of audio codec values, with UNKNOWN as the catch-all.
 */
package com.veltavo.player.common.core

/**
 * Audio codec of the playing audio format, mapped from its MIME type and profile.
 */
enum class AudioCodec {
    AAC_LC,
    AAC_HE_V1,
    AAC_HE_V2,
    EC3,
    EC3_JOC,
    UNKNOWN
}
