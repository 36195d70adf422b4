/*
 * Declares what modules can read from the coordinator: RxJava streams of adapter events, player
 * events, timed metadata lists, video state and the timeline, plus a Duration config.
 */
package com.veltavo.adtech.core.modules

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.events.PlayerEvent
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable

interface CoordinatorApi {
    val adapterEvents: Observable<Any>
    /**
     * Only a Duration is exposed here as config, not a wider configuration object.
     */
    val config: Duration
    /**
     * Because this is a BehaviorSubject, a new subscriber first gets the latest Duration, if one
     * was emitted.
     */
    val eventSubject: BehaviorSubject<Duration>

    fun observeEvents(): Observable<PlayerEvent>
    fun observeModels(): Observable<List<TimedMetadata>>
    fun observeState(): Observable<VideoMetadata>

    val timeline: Observable<Timeline2>
}
