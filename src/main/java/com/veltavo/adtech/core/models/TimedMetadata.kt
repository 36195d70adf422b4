package com.veltavo.adtech.core.models

/**
 * A timed metadata message from the stream (an ID3 or EMSG item), as the player reported it.
 *
 * @property type the kind of message
 * @property messageData the message payload
 */
data class TimedMetadata(
    val type: String,
    val messageData: String,
)
