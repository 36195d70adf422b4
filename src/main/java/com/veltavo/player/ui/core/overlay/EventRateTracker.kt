/*
 * Tracks how many times each overlay event kind came and when, in an insertion-ordered map that
 * both update methods share.
 */
package com.veltavo.player.ui.core.overlay

class EventRateTracker {

    val eventRates: MutableMap<EventRateKey, EventRate> = linkedMapOf()

    fun updateLatestEventTime(eventRateKey: EventRateKey) {
        val eventRate = eventRates[eventRateKey]?.copy(latestEventTime = System.currentTimeMillis())
            ?: EventRate(
                latestEventTime = System.currentTimeMillis(),
                count = 1
            )
        eventRates[eventRateKey] = eventRate
    }

    fun recordEvent(eventRateKey: EventRateKey): EventRate {
        // Raises the count but keeps the stored time, so {t=100, count=2} becomes {t=100,
        // count=3}; an unknown key starts at count 1.
        val eventRate = eventRates[eventRateKey]?.copy(count = eventRates[eventRateKey]!!.count + 1)
            ?: EventRate(
                latestEventTime = System.currentTimeMillis(),
                count = 1
            )
        eventRates[eventRateKey] = eventRate
        return eventRate
    }
}
