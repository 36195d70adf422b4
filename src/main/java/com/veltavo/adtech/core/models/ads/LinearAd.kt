/*
 * Describes one ad in a pod as the ad server returned it: where it plays and for how long, its
 * kind, the beacon URLs for each playback milestone, the skip offset, verification scripts, error
 * URLs, click target, interactive layer and icon. Most fields default to absent or empty, so an ad
 * built from only a duration and a start position is a plain AD with no tracking.
 */
package com.veltavo.adtech.core.models.ads

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

/**
 * One linear ad within an [AdBreak].
 *
 * @property duration how long the ad plays
 * @property startPosition where the ad starts in the stream
 * @property type what the ad is (an ad, a filler, a kids bumper, a sponsor spot)
 */
data class LinearAd(
    val duration: Duration,
    val startPosition: MediaPosition,
    val id: String? = null,
    val title: String? = null,
    val type: AdType = AdType.AD,
    val targeting: AdTargetingData = AdTargetingData(),
    /** Seconds after which the ad may be skipped, when the VAST data allows it. */
    val skipOffset: Double? = null,
    val adSourceMetadata: Ad.AdSourceMetadata? = null,
    /** The Open Measurement verifications of the ad (an enabled omid script each). */
    val verifications: List<AdVerificationInfo>? = null,
    /** The VAST error URLs of the ad. */
    val error: List<String> = emptyList(),
    val videoId: String? = null,
    val creativeId: String? = null,
    val apiFramework: String? = null,
    /** Where a click on the ad leads. */
    val clickThroughUrl: String? = null,
    val viewableImpressions: List<com.ralranex.gmss.models.ViewableImpression>? = null,
    /** The interactive layer (BrightLine, Innovid) the ad's companion asks for. */
    val interactiveSource: InteractiveAdSource? = null,
    /** The VAST icon shown over the ad. */
    val vastCreative: VastAdCreative? = null,
) {
    /** Where the ad's window in the stream opens: its start position. */
    val window: MediaPosition
        get() = startPosition

    /**
     * AD is the default type when none is given; the other values mark spots that sit in a break
     * as an ad does.
     */
    enum class AdType { AD, FILLER, KIDS_BUMPER, SPONSOR }

    /**
     * The ad's tracking URLs per playback milestone (the VAST impression, quartile, complete and
     * click trackers), which the client-side beaconing module calls when the ad reaches each one.
     */
    data class AdTargetingData(
        val impressions: List<String> = emptyList(),
        val firstQuartiles: List<String> = emptyList(),
        val midpoints: List<String> = emptyList(),
        val thirdQuartiles: List<String> = emptyList(),
        val completes: List<String> = emptyList(),
        val clickTracking: List<String>? = null,
    )

    /** An Open Measurement verification: the vendor's script and its parameters. */
    data class AdVerificationInfo(
        val vendor: String,
        val resourceUrl: String,
        val parameters: String,
    )

    /** The interactive layer of an ad, by its vendor. */
    sealed class InteractiveAdSource {
        /**
         * Each vendor subclass carries the layer's URL, and because the class is sealed, a when
         * over it can cover both vendors without an else branch.
         */
        abstract val url: String

        /**
         * Only the BrightLine layer carries a hotspot interaction mode, kept as a raw string.
         */
        data class BrightlineInteractive(override val url: String, val hotspotInteractionMode: String) : InteractiveAdSource()

        /**
         * The Innovid layer needs nothing beyond its URL.
         */
        data class InnovidInteractive(override val url: String) : InteractiveAdSource()
    }

    /**
     * A VAST icon over the ad: its program, image, size and place, where a click leads and the
     * fallback images of its click.
     */
    data class VastAdCreative(
        val program: String,
        val resourceUrl: String,
        val apiFramework: String,
        val width: Double,
        val height: Double,
        val xPosition: String?,
        val yPosition: String?,
        val clickThroughUrl: String?,
        val vastTrackers: List<VastTracker>,
    ) {
        /**
         * One fallback image for the icon's click: its size, its optional alternative text and its
         * resource.
         */
        data class VastTracker(
            val width: Double,
            val altText: String?,
            val resources: TrackerResource,
            val height: Double,
        ) {
            /**
             * Either the URL or the resource type may be missing.
             */
            data class TrackerResource(val url: String?, val type: String?)
        }
    }
}
