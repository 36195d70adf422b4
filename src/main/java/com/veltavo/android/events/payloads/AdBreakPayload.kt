/*
 * Builds an adBreak event: the constructor sets the required fields in a fixed order and checks
 * the numeric ones against zero. Two setters add the optional title and duration.
 */
package com.veltavo.android.events.payloads

/**
 * An ad break event. Positions and the duration are in milliseconds; none may be negative.
 */
class AdBreakPayload(
    streamProviderSessionId: String,
    header: Header,
    contentPosition: Long,
    streamPosition: Long,
    adPodIndex: Byte,
    adPodCount: Short,
    breakType: String,
    playbackType: String,
    videoId: String,
    streamType: String,
) : EventPayload("adBreak") {
    init {
        put("header", header)
        put("streamProviderSessionId", streamProviderSessionId)
        putAtLeast("contentPosition", contentPosition)
        putAtLeast("streamPosition", streamPosition)
        // The Byte index and Short count are only checked against zero, e.g. an index of -1 throws
        // BelowMinimumValueError and no payload is built.
        putAtLeast("adPodIndex", adPodIndex)
        putAtLeast("adPodCount", adPodCount)
        put("breakType", breakType)
        put("playbackType", playbackType)
        put("videoId", videoId)
        put("streamType", streamType)
    }

    fun setBreakTitle(breakTitle: String) = put("breakTitle", breakTitle)
    fun setBreakDuration(breakDuration: Int) = putAtLeast("breakDuration", breakDuration)
}
