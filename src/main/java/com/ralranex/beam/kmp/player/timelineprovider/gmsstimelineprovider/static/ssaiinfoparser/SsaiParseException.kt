/*
 * Defines a SerializationException subtype that carries its own message and cause through
 * overridden properties.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser

import kotlinx.serialization.SerializationException

internal class SsaiParseException(
    override val message: String,
    override val cause: Throwable?,
) : SerializationException() {
    /**
     * A null message on the wrapped exception shows up as the text null.
     */
    constructor(serializationException: SerializationException) : this(
        message = "Failed to to deserialize ssai info: ${serializationException.message}",
        serializationException.cause,
    )
}
