/*
 * Builds and compares Playhead values: a shared zero playhead, the later of two playheads by
 * stream position, and conversion from PlayheadData, whose millisecond stream playhead and
 * wallClock() become the position and pdt.
 */
package com.veltavo.adtech.sdk.compat.adapter.helpers

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.sdk.compat.adapter.Playhead
import com.veltavo.adtech.sdk.playerservices.wallClock
import com.veltavo.player.common.models.PlayheadData

private val EMPTY_PLAYHEAD =
    Playhead(
        streamPosition = MediaPosition(0L),
        pdt = Duration(0L)
    )

fun getEmptyPlayhead(): Playhead {
    return EMPTY_PLAYHEAD
}

fun max(a: Playhead, b: Playhead): Playhead {
    // On equal stream positions a is returned, so max(a, b) and max(b, a) can differ when only pdt
    // differs.
    return if (a.streamPosition < b.streamPosition) b else a
}

/**
 * The greater of the two playheads by stream position, as [max] picks it.
 */
@JvmName("maxWith")
fun Playhead.max(other: Playhead): Playhead = max(this, other)

fun PlayheadData.toPlayhead(): Playhead = fromPlayheadData(this)

fun fromPlayheadData(playheadData: PlayheadData): Playhead {
    return Playhead(
        streamPosition = MediaPosition(playheadData.streamPlayheadMs),
        pdt = playheadData.wallClock()
    )
}
