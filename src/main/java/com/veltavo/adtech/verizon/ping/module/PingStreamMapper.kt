/*
 * Drives ping timing as a fold over player events and ping responses. pingStream merges both
 * sources and waits for a valid start. It then scans each event through reduceState into a
 * ScanState, and buildPingEvent turns states flagged sendEvent into requests. Responses feed back
 * into the same fold, where computeNextTime sets the next ping time and the waiting flag is
 * cleared, so a new scheduled ping waits for the earlier response.
 */
package com.veltavo.adtech.verizon.ping.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.events.LifecycleEvents
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.StreamTimeEvent
import com.veltavo.adtech.verizon.ping.module.PingModule.PingEvent
import com.veltavo.adtech.verizon.ping.module.PingModule.PingType
import io.reactivex.Observable

fun pingStream(
    eventInfo: PingEventInfo,
    inputEvents: Observable<PlayerEvent>,
    pingOutput: Observable<PingResponse>,
    initialTimeline: Timeline2
): Observable<PingEvent.Request> {

    // Responses share the fold with player events, so a reply updates the next ping time before
    // later ticks are checked.
    val allInput = Observable.merge(inputEvents, pingOutput)

    // simulcast streams only start pinging once playback has started
    val validEvents =
        { it: PlayerEvent -> eventInfo.streamType != StreamType.SIMULCAST || it is LifecycleEvents.Started }
    // The seed state has sendEvent false, so the filter drops it. Because isFirstEvent is set, the
    // first event after the gate yields a START request.
    return allInput.skipUntil(inputEvents.filter(validEvents))
        .scan(ScanState(latestTimeline = initialTimeline)) { lastState, newEvent ->
            reduceState(lastState, newEvent)
        }.filter { it.sendEvent }
        .map { buildPingEvent(it, eventInfo) }
}

private fun reduceState(last: ScanState, event: Any): ScanState {
    val isSeeking = when {
        event is PlayheadEvents.PlayheadReset -> true
        event is PlayheadEvents.PlayheadSeeked -> false
        else -> last.isSeeking
    }
    // This is true for every non-response event after a request was flagged, until a PingResponse
    // arrives, and it holds back scheduled ticks while it is true.
    val shouldSendEvent = event !is PingResponse &&
        (event is PlayheadEvents.PlayheadReset || last.sendEvent || last.waitingForResponse)
    val currentTime = if (event is StreamTimeEvent) event.streamTime else last.streamTime
    val nextCallTime =
        if (event is PingResponse) computeNextTime(last, event) else last.nextTime
    // A reset records where the seek started, and a state already typed SEEK clears it once the
    // seek request has carried it.
    val fromTime: MediaPosition? = when {
        event is PlayheadEvents.PlayheadReset -> event.streamTime.streamPosition
        last.type == PingType.SEEK -> null
        else -> last.fromTime
    }

    // For example, with a next time of 30 s, a tick at 31 s that is not seeking and not waiting
    // fires a scheduled request, while a tick at 29 s does not.
    val newNextEvent = event is PlayheadEvents.PlayheadTick && !isSeeking && (!shouldSendEvent && nextCallTime != PingModule.NO_TIME && nextCallTime <= currentTime.streamPosition)

    // A seek takes priority over START, so a seek that arrives as the first event yields SEEK.
    val type = when {
        event is PlayheadEvents.PlayheadSeeked -> PingType.SEEK
        last.isFirstEvent -> PingType.START
        else -> null
    }

    val loadedTimeline = if (event is PingEvent.ForecastReceived) {
        PingTimeline(event.forecast.forecastTimeline, event.forecast.adBreaks)
    } else {
        last.latestTimeline
    }

    return ScanState(
        waitingForResponse = shouldSendEvent,
        nextTime = nextCallTime,
        fromTime = fromTime,
        streamTime = currentTime,
        sendEvent = newNextEvent || type != null,
        type = type,
        isSeeking = isSeeking,
        isFirstEvent = false,
        latestTimeline = loadedTimeline
    )
}

private fun computeNextTime(previous: ScanState, event: PingResponse): MediaPosition {
    return when {
        event is PingEvent.ForecastReceived -> {
            val eventTime = event.forecast.nextTime
            // if the forecast has no time, the next ping is scheduled a default interval after the current position
            when {
                // This puts the next ping one default interval after the latest stream position
                // seen.
                eventTime == PingModule.NO_TIME -> previous.streamTime.streamPosition.plus(PingModule.DEFAULT_PING_INTERVAL)
                else -> event.forecast.nextTime
            }
        }
        event is PingEvent.ScheduleReceived -> {
            when {
                // A retried schedule keeps the time already planned.
                event.isRetry -> previous.nextTime
                else -> event.schedule.nextTime
            }
        }
        event is PingEvent.Failed -> {
            // NO_TIME stops tick-driven pings until another response sets a time.
            PingModule.NO_TIME
        }
        else -> previous.nextTime
    }
}

/**
 * SEEK sends the current position and where the seek started. START sends position zero and the
 * continue-watching flag. All other states send the scheduled next time.
 */
private fun buildPingEvent(state: ScanState, eventInfo: PingEventInfo): PingEvent.Request {
    return when (state.type) {
        PingType.SEEK -> {
            PingEvent.Request(
                state.type,
                state.streamTime.streamPosition,
                state.fromTime,
                eventInfo.urlTemplate,
                state.latestTimeline,
                streamTime = state.streamTime,
                pingEventInfo = eventInfo
            )
        }
        PingType.START -> {
            PingEvent.Request(
                state.type,
                MediaPosition(0),
                urlTemplate = eventInfo.urlTemplate,
                latestTimeline = state.latestTimeline,
                continueWatching = eventInfo.isContinueWatching,
                streamTime = state.streamTime,
                pingEventInfo = eventInfo
            )
        }
        else -> {
            PingEvent.Request(
                nextTime = state.nextTime,
                urlTemplate = eventInfo.urlTemplate,
                latestTimeline = state.latestTimeline,
                streamTime = state.streamTime,
                pingEventInfo = eventInfo
            )
        }
    }
}
