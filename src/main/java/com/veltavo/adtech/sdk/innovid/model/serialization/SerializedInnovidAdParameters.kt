/*
 * Models the ad parameters for kotlinx.serialization; keyCodeMap and javaScriptParameters travel
 * under the wire names keymap and iface.
 */
package com.veltavo.adtech.sdk.innovid.model.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SerializedInnovidAdParameters(
    val platform: String,
    val advertisingId: String,
    val ssai: Boolean,
    @SerialName("keymap")
    val keyCodeMap: Map<String, Int>,
    @SerialName("iface")
    val javaScriptParameters: JavascriptParameters
) {
    @Serializable
    data class JavascriptParameters(
            val type: String,
            val property: String
    )
}
