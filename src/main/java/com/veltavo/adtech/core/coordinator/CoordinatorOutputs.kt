package com.veltavo.adtech.core.coordinator

import com.veltavo.adtech.core.models.timeline.Timeline2
import io.reactivex.Observable

/**
 * The output interface for a coordinator.
 */
interface CoordinatorOutputs {
    /**
     * The timeline for the stream.
     */
    val timeline: Observable<Timeline2>

    /**
     * The adapter events published by Modules relating to the coordinator session.
     */
    val adapterEvents: Observable<Any>
}
