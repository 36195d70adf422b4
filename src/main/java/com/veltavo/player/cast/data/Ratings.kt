/*
 * Serializable holder of an optional rating display string and image URL, both null by default,
 * with equality and hashing covering both fields.
 */
package com.veltavo.player.cast.data

import kotlinx.serialization.Serializable

@Serializable
class Ratings(
    private val displayString: String? = null,
    private val imageUrl: String? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Ratings) return false

        if (displayString != other.displayString) return false
        if (imageUrl != other.imageUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0, so Ratings() with both fields null hashes to 31 * 0 + 0 = 0.
        var result = displayString?.hashCode() ?: 0
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Ratings(displayString=$displayString, imageUrl=$imageUrl)"
    }
}
