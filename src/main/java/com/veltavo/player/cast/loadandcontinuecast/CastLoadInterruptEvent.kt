/*
 * Serializable holder for load-interrupt content metadata; a missing field decodes as null.
 */
package com.veltavo.player.cast.loadandcontinuecast

import com.veltavo.player.cast.data.CastContentMetadata
import kotlinx.serialization.Serializable

@Serializable
internal data class CastLoadInterruptEvent(
    val contentMetadata: CastContentMetadata? = null
)
