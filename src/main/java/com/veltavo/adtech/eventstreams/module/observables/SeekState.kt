/*
 * Models the player's current state as a closed set of five stateless singletons plus one data
 * class that carries a seek's request and context.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.core.modules.events.ChapterPositioned
import com.veltavo.adtech.core.modules.events.PlayerEvent.SeekRequest

/**
 * Player state; [Seeking] holds the details of a seek in progress.
 */
sealed class SeekState {
    object Idle : SeekState()
    object Playing : SeekState()
    object Paused : SeekState()
    object Buffering : SeekState()
    object Completed : SeekState()

    /**
     * The three flags say whether the seek began while paused, buffering or already seeking;
     * chapterState is optional and defaults to null.
     */
    data class Seeking(val seekRequest: SeekRequest,
                  val seekingWhilePaused: Boolean,
                  val seekingWhileBuffering: Boolean,
                  val seekingWhileSeeking: Boolean,
                  val chapterState: ChapterPositioned? = null
    ) : SeekState()
}
