package com.veltavo.player.instrumentation

import com.veltavo.player.PlayerStartupHelper
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.utils.log.PlayerLogger
import com.veltavo.player.utils.session.SessionInfo

/**
 * @suppress This class is not intended to be used by public consumers
 */
@Suppress("UNUSED_PARAMETER")
object InstrumentationRegistry {

    /**
     * @suppress This interface is not intended to be used by public consumers
     */
    fun createInstrumentation(
        eventConsumer: PlayerEventObservables,
        playbackSessionIdProvider: SessionInfo,
    ): InstrumentationEvent {
        val player = PlayerStartupHelper
        // Both parameters are ignored. Once PlayerStartupHelper is initialized, its shared
        // instrumentation is returned. Before that, each call gets a new no-op instance.
        return if (player.getInitializationData() != null) {
            player.getInstrumentation()
        } else NoOpInstrumentation().also {
            if (player.getInitializationData() == null) PlayerLogger.debug("Instrumentation system is disabled because PlayerGlobalScope was not initialized.")
        }
    }
}
