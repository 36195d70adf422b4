/*
 * Builds a chapter event with every field required: header, session id and ad type first, then the
 * checked positions, chapter index and duration, then the playback and stream identifiers.
 */
package com.veltavo.android.events.payloads

/**
 * A chapter event. Positions and the duration are in milliseconds; none may be negative.
 */
class ChapterPayload(
    streamProviderSessionId: String,
    header: Header,
    adType: String,
    contentPosition: Long,
    streamPosition: Long,
    chapterIndex: Short,
    chapterDuration: Int,
    playbackType: String,
    videoId: String,
    streamType: String,
) : EventPayload("chapter") {
    init {
        put("header", header)
        put("streamProviderSessionId", streamProviderSessionId)
        put("adType", adType)
        putAtLeast("contentPosition", contentPosition)
        putAtLeast("streamPosition", streamPosition)
        // chapterIndex only has to be zero or more; -1 throws BelowMinimumValueError.
        putAtLeast("chapterIndex", chapterIndex)
        putAtLeast("chapterDuration", chapterDuration)
        put("playbackType", playbackType)
        put("videoId", videoId)
        put("streamType", streamType)
    }
}
