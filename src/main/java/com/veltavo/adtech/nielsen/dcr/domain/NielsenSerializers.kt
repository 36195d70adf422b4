/*
 * Four kotlinx serializers share one string descriptor kind. Three of them scale milliseconds down
 * to whole seconds when writing and back up when reading; the fourth writes a Long unchanged. A
 * round trip through the seconds-based serializers loses the sub-second part.
 */
package com.veltavo.adtech.nielsen.dcr.domain

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Nielsen DCR takes every number as a string; times and lengths in whole seconds. */
private fun stringDescriptor(name: String) = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

/** A playhead position as whole seconds. */
object PositionSerializer : KSerializer<MediaPosition> {
    override val descriptor: SerialDescriptor = stringDescriptor("NielsenPosition")
    // Division truncates, so a position of 90500 ms is written as "90" and read back as 90000 ms.
    override fun serialize(encoder: Encoder, value: MediaPosition) = encoder.encodeString((value.millis / 1000).toString())
    override fun deserialize(decoder: Decoder): MediaPosition = MediaPosition(decoder.decodeString().toLong() * 1000)
}

/** A wall-clock time in milliseconds, written as whole seconds since the epoch. */
object UtcTimestampSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor = stringDescriptor("NielsenUtc")
    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeString((value / 1000).toString())
    /**
     * The same truncation applies to a wall-clock time: 5999 ms is written "5" and read back as
     * 5000.
     */
    override fun deserialize(decoder: Decoder): Long = decoder.decodeString().toLong() * 1000
}

/** A length as whole seconds. */
object LengthSerializer : KSerializer<Duration> {
    override val descriptor: SerialDescriptor = stringDescriptor("NielsenLength")
    override fun serialize(encoder: Encoder, value: Duration) = encoder.encodeString((value.millis / 1000).toString())
    /**
     * A length is scaled like a position, so a 29999 ms ad is written as "29".
     */
    override fun deserialize(decoder: Decoder): Duration = Duration(decoder.decodeString().toLong() * 1000)
}

/** A number written as its decimal string. */
object LongValueSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor = stringDescriptor("NielsenLong")
    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeString(value.toString())
    /**
     * This one is not scaled: the string is the value itself. Here and in the other readers,
     * toLong throws NumberFormatException on a string that is not a number.
     */
    override fun deserialize(decoder: Decoder): Long = decoder.decodeString().toLong()
}
