/*
 * Models the three outcomes of a ping: a schedule that only names the next ping time, a forecast
 * that also carries timeline entries and ad breaks, and an error message. Each subclass defines
 * value equality over all its fields and a readable toString, so updates compare the way data
 * classes would.
 */
package com.veltavo.adtech.verizon.ping.domain

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.events.AdBreaksEvent

sealed class PingUpdate {

    /**
     * Carries only the media position of the next ping, and two schedules are equal when those
     * positions are equal.
     */
    class PingSchedule(val nextTime: MediaPosition) : PingUpdate() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PingSchedule) return false

            if (nextTime != other.nextTime) return false

            return true
        }

        override fun hashCode(): Int {
            return nextTime.hashCode()
        }

        override fun toString() = PingSchedule::class.java.simpleName + " next: $nextTime"
    }

    /**
     * Also implements AdBreaksEvent and Timeline2, so a forecast can be passed wherever an
     * ad-break event or a timeline is expected.
     */
    class PingForecast(
        val nextTime: MediaPosition,
        override val forecastTimeline: List<TimelineEntry>,
        override val adBreaks: List<AdBreak>
    ) : PingUpdate(), AdBreaksEvent, Timeline2 {

        /**
         * Built once at construction with one ad break per line, and used only by toString.
         */
        private val adBreaksSummary = adBreaks.joinToString(separator = "\n")

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PingForecast) return false

            if (nextTime != other.nextTime) return false
            if (forecastTimeline != other.forecastTimeline) return false
            if (adBreaks != other.adBreaks) return false

            return true
        }

        override fun hashCode(): Int {
            var result = nextTime.hashCode()
            result = 31 * result + forecastTimeline.hashCode()
            result = 31 * result + adBreaks.hashCode()
            return result
        }

        override fun toString() =
            PingForecast::class.java.simpleName + "  next: $nextTime adBreaks: \n$adBreaksSummary"
    }

    /**
     * Equality and hash use the message text alone.
     */
    class PingError(val error: String) : PingUpdate() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PingError) return false

            if (error != other.error) return false

            return true
        }

        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun toString() = PingError::class.java.simpleName + "  " + error
    }
}
