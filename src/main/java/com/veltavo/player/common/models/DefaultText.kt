/*
 * Models a default text track by its raw type string and language, with a TextType parsed from
 * that string unless a type is passed in or decoded.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.veltavo.player.common.models.StreamInfo.Period.Track.DefaultText")
class DefaultText(
    val rawType: String,
    val language: String,
    val type: TextType = TextType.fromString(rawType)
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultText) return false

        if (rawType != other.rawType) return false
        if (language != other.language) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same three fields that equals checks, each step as 31 * result + hash, so
        // equal objects always hash alike.
        var result = rawType.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "DefaultText(" +
                "rawType=$rawType, " +
                "language=$language, " +
                "type=$type" +
                ")"
    }
}
