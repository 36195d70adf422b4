/*
 * Serializable config whose optional pir list pairs each integer mux_error_code with a string
 * original_code.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ErrorMappingConfig(
        @SerialName("pir")
        var pirMappings: List<Mapping>? = null
) {
    @Serializable
    data class Mapping(
            @SerialName("mux_error_code")
            val muxErrorCode: Int,
            @SerialName("original_code")
            val originalCode: String
    )
}
