/*
 * Reply payload whose null nested field is left out under default Json settings.
 */
package com.veltavo.player.cast.loadandcontinuecast

import kotlinx.serialization.Serializable

@Serializable
internal data class ContinueLoadingCastData(
    private val type: String,
    private val continueLoadingData: CustomMessageContinueLoading? = null
)
