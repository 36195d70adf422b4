/*
 * Describes companion creatives under one API framework, each a URL with its creative type, and
 * gives both levels value equality.
 */
package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

class CompanionData(
    val apiFramework: String,
    val creatives: List<CompanionCreative>,
) {
    class CompanionCreative(
        val url: String,
        val creativeType: String,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CompanionCreative) return false

            if (url != other.url) return false
            if (creativeType != other.creativeType) return false

            return true
        }

        /**
         * With url hash u and type hash t the result is 31 * u + t, so swapping the two strings
         * generally changes the hash.
         */
        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + creativeType.hashCode()
            return result
        }

        override fun toString(): String {
            return "CompanionCreative(url=$url, creativeType=$creativeType)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompanionData) return false

        if (apiFramework != other.apiFramework) return false
        // List equality compares element by element in order, so the same creatives in a different
        // order make two instances unequal.
        if (creatives != other.creatives) return false

        return true
    }

    override fun hashCode(): Int {
        var result = apiFramework.hashCode()
        result = 31 * result + creatives.hashCode()
        return result
    }

    override fun toString(): String {
        return "CompanionData(apiFramework=$apiFramework, creatives=$creatives)"
    }
}
