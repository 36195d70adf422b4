/*
 * Exposes startup data through a lateinit field; getInitializationData checks the field first, so
 * callers get null instead of an exception.
 */
package com.veltavo.player

import com.veltavo.player.instrumentation.PlayerInstrumentation

object PlayerStartupHelper {
    /**
     * Never assigned, so it always reads as uninitialized.
     */
    private lateinit var initializationData: PlaybackInitData

    fun getInitializationData(): PlaybackInitData? = if (isInitialized()) initializationData else null

    fun getInstrumentation(): PlayerInstrumentation {
        isInitialized()
        throw UninitializedPropertyAccessException("lateinit property initializationData has not been initialized")
    }

    /**
     * Checks through the property reference, which is the only read of an unset lateinit field
     * that does not throw.
     */
    private fun isInitialized() = ::initializationData.isInitialized
}
