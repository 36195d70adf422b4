/*
 * Combines an AdSparx event stream into one output. Keyed events pass once per distinct key. Start
 * and end playback events are reduced so that only events that move the sequence forward are
 * emitted.
 */
package com.veltavo.adtech.adsparx.module

import com.veltavo.adtech.adsparx.models.AdBreakNode
import com.veltavo.adtech.adsparx.models.AdBreakNode.EventPosition.END
import com.veltavo.adtech.adsparx.models.AdBreakNode.EventPosition.START
import com.veltavo.adtech.common.BeaconUrl
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.DurationUtils
import com.veltavo.adtech.common.DurationUtils.far
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

/**
 * Seed for the scan; skip(1) drops it, so it never reaches subscribers.
 */
private val EMPTY_EVENT = AdSparxEvent.Event(node = AdBreakNode(
    id = "empty-event",
    time = DurationUtils.fromMillis(0),
    position = AdBreakNode.EventPosition.START,
    duration = Duration(0),
    beaconUrl = BeaconUrl(""),
    trackingUrls = emptyList()
))

internal fun Observable<AdSparxEvent>.mergeEventStreams(): Observable<AdSparxEvent> {
    // distinct remembers every key for the stream's lifetime, so a repeated key is dropped even
    // after a long gap.
    val timeEvents = ofType<AdSparxEvent.KeyedEvent>().distinct { it.key }

    val playbackEvents = ofType<AdSparxEvent.Event>()
        .filter { it.node.position == START || it.node.position == END }

    return Observable.merge(
        timeEvents,
        playbackEvents.scan(EMPTY_EVENT) { mostRecent: AdSparxEvent.Event, current: AdSparxEvent.Event ->
            val newest = current.node
            val previous = mostRecent.node

            // take the most recent event that just happened, don't keep events out of sequence
            val comparison = newest.time far previous.time
            // A positive comparison counts as later. Any other case keeps mostRecent, and
            // distinctUntilChanged then suppresses that repeat rather than re-emitting it.
            when {
                // event is later
                comparison > 0 -> current
                // event is at the same time, and a start follows an end (same won't dispatch)
                DurationUtils.isEqual(newest.time, previous.time) &&
                        (newest.position == START && previous.position == END) -> current
                // the started break ends
                (previous.position == START && newest.position == END) &&
                        newest.id == previous.id -> current

                else -> mostRecent
            }
        }.skip(1).distinctUntilChanged()
    )
}
