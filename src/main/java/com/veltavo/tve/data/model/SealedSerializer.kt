/*
 * Base for kotlinx serializers that describe their value as a primitive string and leave writing
 * it to subclasses through serialize.
 */
package com.veltavo.tve.data.model

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

abstract class SealedSerializer<T>: KSerializer<T> {
    /**
     * Random for each instance, so every serializer object gets its own descriptor name.
     */
    private val serialName: String = UUID.randomUUID().toString()

    override fun deserialize(decoder: Decoder): T {
        TODO("Not yet implemented")
    }

    /**
     * Built anew on each access from the fixed serialName, so the name and string kind stay the
     * same across reads.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor(serialName, PrimitiveKind.STRING)

    abstract override fun serialize(encoder: Encoder, value: T)
}
