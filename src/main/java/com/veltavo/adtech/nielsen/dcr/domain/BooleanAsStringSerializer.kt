/*
 * Carries a Boolean as a string: written as "true" or "false", read back by text match.
 */
package com.veltavo.adtech.nielsen.dcr.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public class BooleanAsStringSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("BooleanAsString", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Boolean {
        // Input is trimmed and lowercased first, so " TRUE " reads as true, while any other text,
        // such as "1" or "yes", reads as false.
        val boolean = decoder.decodeString().trim().lowercase()
        return boolean == "true"
    }

    override fun serialize(encoder: Encoder, value: Boolean) = encoder.encodeString(value.toString())
}
