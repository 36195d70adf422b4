package com.veltavo.adtech.core.modules

import com.veltavo.adtech.common.Duration2
import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.events.PlayerEvent
import io.reactivex.subjects.a
import io.reactivex.t

/**
 * Shared handle through which modules read player events, timed metadata, video state and the
 * timeline.
 */
interface CoordinatorApi {
    val adapterEvents: t<Any>
    /**
     * Only a Duration2 is exposed here as config, not a wider configuration object.
     */
    val config: Duration2
    val eventSubject: a<Duration2>

    fun observeEvents(): t<PlayerEvent>
    fun observeModels(): t<List<TimedMetadata>>
    fun observeState(): t<VideoMetadata>

    val timeline: t<Timeline2>
}
