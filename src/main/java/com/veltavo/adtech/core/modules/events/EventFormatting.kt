/*
 * Builds one-line log texts for ad break, ad, chapter and stream events, with the fields joined by
 * " | ". Ad positions are printed one-based through nextIndex, while break and chapter indexes are
 * printed as stored.
 */
package com.veltavo.adtech.core.modules.events

/**
 * Helper method to properly display indexes for event logging.
 *
 * **Warning:** The method **will** increment the index.
 *
 * @receiver The index to increment.
 * @return The display value for the index.
 *
 */
fun Int.nextIndex(): Int = this + 1

/**
 * Ends with the stream position over the total time, written after the "(sp/tt)" label.
 */
fun describeAdBreakEvent(event: AdBreakEvent): String {
    val adBreak = event.adBreak
    val playbackPosition = event.playbackPosition
    val totalTime = event.totalTime

    return event.name + " | " +
        "AdBreak: ${event.adBreakIndex} | " +
        "Id: ${adBreak.id} | " +
        "Duration: ${adBreak.duration} | " +
        "(sp/tt) ${playbackPosition.streamPosition}/$totalTime"
}

/**
 * An adIndex of 0 prints as "Ad: 1 of 3" when the break holds three ads. The total is the size of
 * the break's ad list.
 */
fun describeAdEvent(event: AdEvent): String {
    val adBreak = event.adBreak
    val adIndex = event.adIndex
    val ad = event.ad
    val playbackPosition = event.playbackPosition
    val totalTime = event.totalTime
    return event.name + " | " +
        "Ad: ${adIndex.nextIndex()}" + " of " + "${adBreak.ads.size} | " +
        "Id: ${ad.id} | " +
        "Duration: ${ad.duration} | " +
        "AdBreak: ${adBreak.id} | " +
        "(sp/tt) ${playbackPosition.streamPosition}/$totalTime"
}

fun describeChapterEvent(event: ChapterTimedEvent): String {
    return event.name + " | " +
        "Chapter: ${event.chapterIndex} | " +
        "Duration: ${event.duration}"
}

/**
 * Takes the label as a parameter instead of reading it from the event, so the caller chooses the
 * name that is printed.
 */
fun describeStreamEvent(eventName: String, event: PlaybackEvent): String {
    val playbackPosition = event.playbackPosition
    return eventName + " | " +
        "StreamTime: ${playbackPosition.streamPosition} | " +
        "ContentTime: ${playbackPosition.contentPosition}"
}
