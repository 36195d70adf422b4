/*
 * Describes one non-linear ad: its identifiers, source metadata, beacon and error URLs, images,
 * timing, size and click-through, with nested value types for beacons and images. Most fields
 * default to null or empty, but adSourceMetadata, creativeId and images must always be given.
 * Equality and hashing cover every field. For the two interface-typed fields, they rely on the
 * implementing class's own equals and hashCode.
 */
package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

/**
 * Skipping a defaulted parameter that comes before adSourceMetadata, creativeId or images forces
 * named arguments at the call site.
 */
class NonLinearAdData(
    val type: String? = null,
    val adId: String? = null,
    val adSourceMetadata: AdSourceMetadata?,
    val creativeId: String?,
    val title: String? = null,
    val beacons: Beacons = BeaconEvents(),
    val errorUrls: List<String> = emptyList(),
    val images: List<Image>,
    val timeOffset: Int? = null,
    val overlayDuration: Int? = null,
    val width: Double? = null,
    val height: Double? = null,
    val clickThroughUrl: String? = null,
) {
    /**
     * Default Beacons implementation. Its equals only matches another BeaconEvents, so a different
     * Beacons class holding the same lists compares unequal.
     */
    class BeaconEvents(
        override val impressions: List<String> = emptyList(),
        override val completes: List<String> = emptyList(),
    ) : Beacons {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BeaconEvents) return false

            if (impressions != other.impressions) return false
            if (completes != other.completes) return false

            return true
        }

        override fun hashCode(): Int {
            var result = impressions.hashCode()
            result = 31 * result + completes.hashCode()
            return result
        }

        override fun toString(): String {
            return "BeaconEvents(impressions=$impressions, completes=$completes)"
        }
    }

    class Image(
        val url: String,
        val creativeType: String,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Image) return false

            if (url != other.url) return false
            if (creativeType != other.creativeType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + creativeType.hashCode()
            return result
        }

        override fun toString(): String {
            return "Image(url=$url, creativeType=$creativeType)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NonLinearAdData) return false

        if (type != other.type) return false
        if (adId != other.adId) return false
        // adSourceMetadata is an interface, so this comparison uses whatever equals its
        // implementation provides, which is identity if it overrides none.
        if (adSourceMetadata != other.adSourceMetadata) return false
        if (creativeId != other.creativeId) return false
        if (title != other.title) return false
        if (beacons != other.beacons) return false
        if (errorUrls != other.errorUrls) return false
        // Images and error URLs match only when their elements are equal and in the same order.
        if (images != other.images) return false
        if (timeOffset != other.timeOffset) return false
        if (overlayDuration != other.overlayDuration) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (clickThroughUrl != other.clickThroughUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from 0 when type is null, then folds each of the thirteen fields in declaration
        // order. Each null adds 0.
        var result = type?.hashCode() ?: 0
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (adSourceMetadata?.hashCode() ?: 0)
        result = 31 * result + (creativeId?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + beacons.hashCode()
        result = 31 * result + errorUrls.hashCode()
        result = 31 * result + images.hashCode()
        result = 31 * result + (timeOffset?.hashCode() ?: 0)
        result = 31 * result + (overlayDuration?.hashCode() ?: 0)
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (clickThroughUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NonLinearAdData(type=$type, adId=$adId, adSourceMetadata=$adSourceMetadata, creativeId=$creativeId, title=$title, beacons=$beacons, errorUrls=$errorUrls, images=$images, timeOffset=$timeOffset, overlayDuration=$overlayDuration, width=$width, height=$height, clickThroughUrl=$clickThroughUrl)"
    }
}
