/*
 * Serializable cast message that pairs a type string with an optional load-interrupt event
 * payload.
 */
package com.veltavo.player.cast.loadandcontinuecast

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * LOAD_INTERRUPT is this class's serial name, and a missing data field decodes as null.
 */
@Serializable
@SerialName("LOAD_INTERRUPT")
internal data class LoadInterruptCastMessage(
    val type: String,
    val data: CastLoadInterruptEvent? = null
)
