/*
 * Builds a SerializedBrightLineAdPayload holding the API framework and, as companion data, the
 * creative, then encodes it as a JSON string with the default Json instance.
 */
package com.veltavo.adtech.sdk.brightline.mapper

import com.veltavo.adtech.sdk.brightline.models.SerializedBrightLineAdPayload
import kotlinx.serialization.json.Json

object BrightLinePayloadMapper {
    fun serializePayload(
        apiFramework: String,
        creative: String
    ): String =
        SerializedBrightLineAdPayload(apiFramework, SerializedBrightLineAdPayload.CompanionData(creative))
            .run { Json.encodeToString(SerializedBrightLineAdPayload.serializer(), this) }
}
