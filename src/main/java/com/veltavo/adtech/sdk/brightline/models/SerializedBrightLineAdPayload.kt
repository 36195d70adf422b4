/*
 * Serializable payload pairing an API framework string with a companion that holds only a URL.
 */
package com.veltavo.adtech.sdk.brightline.models

import kotlinx.serialization.Serializable

@Serializable
data class SerializedBrightLineAdPayload(
    val apiFramework: String,
    val companion: CompanionData
) {

    @Serializable
    data class CompanionData(
        val url: String
    )

}
