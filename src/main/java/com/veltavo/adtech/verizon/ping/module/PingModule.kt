/*
 * Turns coordinator events into ping requests and their answers on one Rx stream.
 * MetadataPingMapper, which is also given this module, builds each request from the coordinator's
 * events. send runs each request through the PingSender with one retry. The request and then its
 * answer are pushed into a PublishSubject that both outputEvents and create expose, one request at
 * a time in arrival order.
 */
package com.veltavo.adtech.verizon.ping.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.UrlTemplate
import com.veltavo.adtech.core.models.Command
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.StreamTime
import com.veltavo.adtech.core.modules.events.TimelineEvent
import com.veltavo.adtech.core.modules.events.buildOnLoadedMetadata
import com.veltavo.adtech.verizon.ping.domain.PingUpdate
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

/**
 * Pings the stream provider of a Wisteria stream (a live stream, or VOD when [isVodAllowed]) at
 * playback start, after each seek and at the times its answers schedule. A ping's answer is a
 * schedule (the next ping time), a forecast (the next time and the ad breaks to come: the forecast
 * is the stream's timeline from then on) or an error. A failed ping is retried once; a failed retry
 * stops the scheduled pings until the next start or seek.
 */
class PingModule(
    private val pingSender: PingSender,
    private val isVodAllowed: Boolean,
    coordinatorApi: CoordinatorApi,
) : ModuleSource<PingModule.PingEvent> {

    /**
     * A PublishSubject replays nothing, so a subscriber sees only events emitted after it
     * subscribes.
     */
    private val subject = PublishSubject.create<PingEvent>()

    /** The requests sent and the answers received, in order. */
    val outputEvents: Observable<PingEvent>
        get() = subject

    init {
        // The chain starts in the constructor. concatMap waits for each request's answer before
        // taking the next, and send always emits exactly one event, so the output alternates, e.g.
        // Request A, ForecastReceived A, Request B, Failed B.
        coordinatorApi.observeEvents()
            .buildOnLoadedMetadata(MetadataPingMapper(isVodAllowed, coordinatorApi, this))
            .concatMap { request -> Observable.concat(Observable.just(request), send(request).toObservable()) }
            .subscribe(subject)
    }

    override fun create(): Observable<PingEvent> = subject

    /**
     * The first try is marked isRetry false. Any error from it is logged and the retry is sent.
     * The retry's answer is marked isRetry true and its error becomes Failed with the error's
     * text, so the returned Single never fails.
     */
    private fun send(request: PingEvent.Request): Single<PingEvent> =
        pingSender.sendPing(request)
            .map { it.toEvent(isRetry = false) }
            .onErrorResumeNext { error: Throwable ->
                Timber.w("Ping failed, retrying: $error")
                pingSender.sendPingRetry(request)
                    .map { it.toEvent(isRetry = true) }
                    .onErrorReturn { PingEvent.Failed(it.toString()) }
            }

    /**
     * Only a schedule keeps the retry flag; a ping error answer becomes the same Failed event as a
     * failed retry.
     */
    private fun PingUpdate.toEvent(isRetry: Boolean): PingEvent = when (this) {
        is PingUpdate.PingSchedule -> PingEvent.ScheduleReceived(this, isRetry)
        is PingUpdate.PingForecast -> PingEvent.ForecastReceived(this)
        is PingUpdate.PingError -> PingEvent.Failed(error)
    }

    /** What starts a ping outside the schedule. */
    enum class PingType(val value: String) {
        /**
         * The lowercase value is what url() puts into the template's type parameter.
         */
        START("start"),
        SEEK("seek"),
    }

    /**
     * Every event is a Command; the three answer kinds also implement PingResponse, while a
     * Request does not.
     */
    sealed class PingEvent : Command {
        /**
         * A ping to send: at the start ([type] START, from position 0, [continueWatching] for a
         * resumed playback), after a seek ([type] SEEK, to [nextTime] from [fromTime]) or at the
         * scheduled [nextTime] (no type).
         */
        data class Request(
            val type: PingType? = null,
            val nextTime: MediaPosition,
            val fromTime: MediaPosition? = null,
            val urlTemplate: UrlTemplate,
            val latestTimeline: Timeline2,
            val continueWatching: Boolean = false,
            val streamTime: StreamTime,
            val pingEventInfo: PingEventInfo,
        ) : PingEvent() {
            /** The ping URL: the template with the request's values (positions in seconds). */
            fun url(): String = urlTemplate.expand(
                mapOf(
                    "type" to type?.value,
                    "position" to nextTime.seconds,
                    "fromTime" to fromTime?.seconds,
                    "continueWatching" to if (type == PingType.START) continueWatching else null,
                    "sessionId" to pingEventInfo.adSessionId(),
                )
            )
        }

        /** The answer brought the breaks to come; it becomes the coordinator's timeline. */
        data class ForecastReceived(val forecast: PingUpdate.PingForecast) : PingEvent(), PingResponse, TimelineEvent {
            /**
             * Both values are read from the forecast once, when the event is built, and exposed
             * through TimelineEvent.
             */
            override val adBreaks = forecast.adBreaks
            override val forecastTimeline: List<TimelineEntry> = forecast.forecastTimeline
        }

        /**
         * isRetry tells a schedule from the first try apart from one from the retry.
         */
        data class ScheduleReceived(val schedule: PingUpdate.PingSchedule, val isRetry: Boolean) : PingEvent(), PingResponse

        data class Failed(val error: String) : PingEvent(), PingResponse
    }

    /**
     * Builds one module per coordinator; the module subscribes to that coordinator as soon as it
     * is built.
     */
    class Factory(
        private val pingSender: PingSender,
        private val isVodAllowed: Boolean,
    ) : ModuleSource.ModuleFactory {
        override fun create(coordinatorApi: CoordinatorApi): ModuleSource<Any> =
            PingModule(pingSender, isVodAllowed, coordinatorApi)
    }

    /**
     * NO_TIME is -1, below any real position; PingRepositoryImpl uses it for a next time of zero
     * or less.
     */
    companion object {
        /** No ping is scheduled. */
        val NO_TIME = MediaPosition(-1L)

        /** The next ping after a forecast with no time of its own. */
        val DEFAULT_PING_INTERVAL = Duration(30_000L)
    }
}

/**
 * An answer to a ping (or its failure), which the ping stream folds into its schedule.
 */
interface PingResponse
