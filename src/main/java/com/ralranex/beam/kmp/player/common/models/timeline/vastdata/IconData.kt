/*
 * Carries an icon's program, creative URL and provider, optional placement and click-through
 * values, and the fallback images for clicks. Both levels get field-by-field value equality, and
 * the placement values are kept as unparsed strings.
 */
package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

class IconData(
    val programName: String,
    val creativeUrl: String,
    val providerName: String,
    val xPosition: String?,
    val yPosition: String?,
    val iconClickThrough: String?,
    val iconClickFallbackImages: List<IconFallbackImage>,
) {
    class IconFallbackImage(
        val width: Double,
        val height: Double,
        val staticResource: String?,
        val altText: String?,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is IconFallbackImage) return false

            // compareTo orders doubles totally, so NaN matches NaN and 0.0 differs from -0.0. This
            // agrees with Double.hashCode, which equal values must share.
            if (width.compareTo(other.width) != 0) return false
            if (height.compareTo(other.height) != 0) return false
            if (staticResource != other.staticResource) return false
            if (altText != other.altText) return false

            return true
        }

        override fun hashCode(): Int {
            var result = width.hashCode()
            result = 31 * result + height.hashCode()
            // A null field contributes 0, so the nulls still fold in at a fixed position and two
            // instances with both fields null hash alike.
            result = 31 * result + (staticResource?.hashCode() ?: 0)
            result = 31 * result + (altText?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "IconFallbackImage(width=$width, height=$height, staticResource=$staticResource, altText=$altText)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IconData) return false

        if (programName != other.programName) return false
        if (creativeUrl != other.creativeUrl) return false
        if (providerName != other.providerName) return false
        if (xPosition != other.xPosition) return false
        if (yPosition != other.yPosition) return false
        if (iconClickThrough != other.iconClickThrough) return false
        // Fallback images are compared in list order, each by its own value equality.
        if (iconClickFallbackImages != other.iconClickFallbackImages) return false

        return true
    }

    override fun hashCode(): Int {
        var result = programName.hashCode()
        result = 31 * result + creativeUrl.hashCode()
        result = 31 * result + providerName.hashCode()
        // Each nullable field adds 0 when null. For example, with all three null, these steps just
        // multiply the running result by 31 three times.
        result = 31 * result + (xPosition?.hashCode() ?: 0)
        result = 31 * result + (yPosition?.hashCode() ?: 0)
        result = 31 * result + (iconClickThrough?.hashCode() ?: 0)
        result = 31 * result + iconClickFallbackImages.hashCode()
        return result
    }

    override fun toString(): String {
        return "IconData(programName=$programName, creativeUrl=$creativeUrl, providerName=$providerName, xPosition=$xPosition, yPosition=$yPosition, iconClickThrough=$iconClickThrough, iconClickFallbackImages=$iconClickFallbackImages)"
    }
}
