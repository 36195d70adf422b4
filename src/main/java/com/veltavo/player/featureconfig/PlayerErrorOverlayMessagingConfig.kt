/*
 * Serializable config that groups integer error codes, tying each group to one ErrorMessageType.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlayerErrorOverlayMessagingConfig(
    @SerialName("mapping")
    val errorCodesMapping: List<Mapping>? = null
) {
    @Serializable
    data class Mapping(
        @SerialName("error_codes")
        val errorCodes: List<Int> = emptyList(),
        @SerialName("error_message_type")
        val errorMessageType: ErrorMessageType
    )
}
