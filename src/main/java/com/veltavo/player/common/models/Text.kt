/*
 * Models a text track by its raw type, language, display name and format, plus a TextType that
 * defaults to the parse of the raw type. It serializes under a fixed serial name.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because type is only a default, a caller or decoded input can set it apart from rawType, for
 * example rawType "sdh" with type FORCED.
 */
@Serializable
@SerialName("com.veltavo.player.common.models.StreamInfo.Period.Track.Text")
class Text(
    val rawType: String,
    val language: String,
    val displayName: String,
    val format: String,
    val type: TextType = TextType.fromString(rawType)
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Text) return false

        if (rawType != other.rawType) return false
        if (language != other.language) return false
        if (displayName != other.displayName) return false
        if (format != other.format) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Hashes the same five fields that equals compares, in the same order.
     */
    override fun hashCode(): Int {
        var result = rawType.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + format.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "Text(" +
                "rawType=$rawType, " +
                "language=$language, " +
                "displayName=$displayName, " +
                "format=$format, " +
                "type=$type" +
                ")"
    }
}
