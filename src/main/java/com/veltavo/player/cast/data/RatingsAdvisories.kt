/*
 * Serializable wrapper around one Ratings whose equals, hashCode and toString all delegate to it,
 * so two wrappers match exactly when their Ratings match.
 */
package com.veltavo.player.cast.data

import kotlinx.serialization.Serializable

@Serializable
class RatingsAdvisories(private val ratings: Ratings) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RatingsAdvisories) return false

        if (ratings != other.ratings) return false

        return true
    }

    override fun hashCode(): Int {
        return ratings.hashCode()
    }

    override fun toString(): String {
        return "RatingsAdvisories(ratings=$ratings)"
    }
}
