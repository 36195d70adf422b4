package com.veltavo.adtech.sdk.innovid.model.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message with its message type and the data that comes with it.
 * @property messageType the message type, serialized as "type"
 * @property adData the data contained within that message, serialized as "data"
 * */
@Serializable
data class SerializedInnovidPayload(
        @SerialName("type")
        val messageType: String,
        @SerialName("data")
        val adData: SerializedInnovidAdData?
) {

    /**
     * Ad data inside a payload; it may be null for message types that carry no data. The JSON
     * "duration" field maps to adDuration, and every field is required on decode.
     */
    @Serializable
    data class SerializedInnovidAdData(
            val startAt: Int,
            val playbackState: String,
            val position: Double,
            @SerialName("duration")
            val adDuration: Double
    )
}
