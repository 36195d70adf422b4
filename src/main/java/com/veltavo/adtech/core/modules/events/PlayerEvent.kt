/*
 * Sets up the base type of the coordinator's events, which every consumer tells apart by a
 * constant name, and the event for a requested seek.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.SeekInitiator

/**
 * An event the coordinator reports to the modules; [name] is the fixed identifier consumers
 * match on.
 */
abstract class PlayerEvent {
    /**
     * Each subclass overrides this with a constant string, so every instance of one class reports
     * the same name.
     */
    abstract val name: String

    /**
     * The player was asked to seek from [position] to [destination]; the ad skip rules decide
     * where the seek goes.
     */
    data class SeekRequest(
        val position: MediaPosition,
        val destination: MediaPosition,
        val initiator: SeekInitiator
    ) : PlayerEvent() {
        override val name = "seek-request"
    }
}
