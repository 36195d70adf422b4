/*
 * Extends the base Gemius hit builder with video-stream fields, each written as a keyed entry in
 * the inherited extras. The constructor stores fixed defaults and the event category, and callers
 * then add stream, player and timing values through setters. The ad and liveTransmission blocks
 * first write their own marker keys, then run the caller's lambda on an inner builder that writes
 * into the same outer extras. Entries are simply overwritten, so the last write to a shared key
 * such as _SCD wins.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import java.util.Date
import kotlin.math.ceil
import kotlin.math.roundToLong

internal class GemiusHitBuilder(
    applicationId: String,
    playbackId: String,
    eventType: EventType,
    eventCategory: String
) : GemiusHit.GemiusHitBuilder(applicationId) {

    init {
        setLength(100)
        markLsdataNotSupported()
        setHitSource(3)
        setExid(playbackId)
        setEventType(eventType)
        extras["_EC"] = eventCategory
        extras["_SCTE"] = "video"
        extras["_SCT"] = "0"
    }

    fun ad(adExtrasBuilder: AdBuilder.() -> Unit) {
        extras["_SA"] = 0
        extras["_SAT"] = "break"
        AdBuilder().apply(adExtrasBuilder)
    }

    fun setAdEligible(value: Boolean) {
        extras["_ECA"] = if (value) 1 else 0
    }

    fun setStreamCode(value: String) {
        extras["_SC"] = value
    }

    fun setStreamOffset(position: MediaPosition) {
        // Rounds up to whole seconds, so a position of 12.1 s is sent as 13.
        extras["_SCO"] = ceil(position.seconds).toLong()
    }

    fun setStreamVersion(value: Int) {
        extras["_SCV"] = value
    }

    fun setElapsedDuration(value: Duration) {
        // Rounds to the nearest whole second, with ties going up: 12.4 s gives 12 and 12.5 s gives
        // 13.
        extras["_SED"] = value.seconds.roundToLong()
    }

    fun liveTransmission(transmissionBuilder: TransmissionBuilder.() -> Unit) {
        extras["_SCTT"] = 2
        // Live streams report no fixed duration
        extras["_SCD"] = -1L
        TransmissionBuilder().apply(transmissionBuilder)
    }

    fun setPlayerBuild(value: Int) {
        extras["_SPVN"] = value
    }

    fun setPlayerId(id: String) {
        extras["_SP"] = id
    }

    fun setPlayerTimestamp(timeStamp: Date) {
        extras["_SPI"] = timeStamp.time
    }

    fun setPlayerVersion(value: Int) {
        extras["_SPV"] = value
    }

    fun setStreamDuration(duration: Duration) {
        // Shares the _SCD key with liveTransmission, so whichever of the two runs last decides the
        // value.
        extras["_SCD"] = duration.seconds.roundToLong()
    }

    /**
     * Inner so its setters reach the enclosing builder's extras; it is only created inside ad,
     * after the ad markers are set.
     */
    inner class AdBuilder {
        fun setAdDuration(duration: Duration) {
            extras["_SAD"] = duration.seconds.roundToLong()
        }

        fun setAdVariant(value: Int) {
            extras["_SAV"] = value
        }
    }

    inner class TransmissionBuilder {
        fun setTransmissionBlock(value: String) {
            extras["_SCTB"] = value
        }

        fun setTransmissionTimestamp(wallClockTime: Long) {
            extras["_SCTS"] = wallClockTime
        }
    }
}
