package com.veltavo.player.instrumentation

import com.veltavo.player.common.di.PlayerKoin

/**
 * @suppress This interface is not intended to be used by public consumers
 */
interface InstrumentationSource {

    /**
     * @suppress This interface is not intended to be used by public consumers
     */
    fun getSessionInstrumentation(): InstrumentationEvent? {
        // Yields null when Koin is unavailable or no "playerSession" scope is open.
        return PlayerKoin.koin?.getScopeOrNull(
            "playerSession"
        )?.get<InstrumentationEvent>()
    }
}
