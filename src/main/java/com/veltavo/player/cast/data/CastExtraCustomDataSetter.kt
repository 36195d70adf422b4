/*
 * Hook for app-specific key-value pairs added to the load's custom data.
 */
package com.veltavo.player.cast.data

/**
 * Adds app values to the custom data sent to the receiver with each load.
 */
interface CastExtraCustomDataSetter {
    fun addExtraCustomData(extraCustomData: Map<String, Any>)
}
