/*
 * Every market tracker inherits KantarTracker unchanged, so all markets build the same maps:
 * config.attributes plus stream, cq and pl. The added keys win on a clash because the right-hand
 * map of + overrides.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.kantar.domain.toAttributeValue

/**
 * Builds the attributes Kantar counts a chapter or an ad under, for one market.
 */
internal interface KantarTrackerStrategy {
    fun chapterAttributes(): Map<String, Any>

    fun adAttributes(ad: LinearAd): Map<String, Any>
}

/**
 * The attributes every market sends: the stream attribute of the stream kind ("stream"), the
 * content type ("ct"), and the id ("cq") and title ("pl") of the content or the ad; a missing
 * value is sent as "NULL".
 */
internal open class KantarTracker(private val config: KantarAttributeConfig) : KantarTrackerStrategy {
    override fun chapterAttributes(): Map<String, Any> = config.attributes + mapOf(
        "stream" to config.endpoint,
        "cq" to config.videoMetadata.adContentId.toAttributeValue(),
        "pl" to config.videoMetadata.showTitle.toAttributeValue(),
    )

    /**
     * Within one stream, the chapter map and the ad map differ only in cq and pl.
     */
    override fun adAttributes(ad: LinearAd): Map<String, Any> = config.attributes + mapOf(
        "stream" to config.endpoint,
        "cq" to ad.id.toAttributeValue(),
        "pl" to ad.title.toAttributeValue(),
    )
}

/**
 * The market subclasses add nothing; they are separate types that share the base behaviour.
 */
internal class DenmarkTracker(config: KantarAttributeConfig) : KantarTracker(config)

internal class UnitedKingdomTracker(config: KantarAttributeConfig) : KantarTracker(config)

internal class NorwayTracker(config: KantarAttributeConfig) : KantarTracker(config)

internal class FinlandTracker(config: KantarAttributeConfig) : KantarTracker(config)
