/*
 * Contract the Kantar module reads its setup from. Settings names the site, the stream attribute
 * for each stream kind, and the market whose tracker builds the attributes; the other values
 * identify the app and the player.
 */
package com.veltavo.adtech.kantar.config

import com.veltavo.adtech.kantar.KantarMarket

/**
 * The Kantar module's settings: where streams are counted (site, market, the stream attribute per
 * stream kind), and how the app and its player name themselves to the sensor.
 */
interface KantarConfig {
    val settings: Settings

    /** The device category streams are counted under (the "ct" attribute); null when unknown. */
    val contentType: String?
    val appName: String
    /**
     * Like appName and playerName this is required; contentType is the only nullable value here.
     */
    val appVersion: String
    val playerName: String

    /**
     * @property siteName the Kantar site the sensor reports to
     * @property vodEndpoint the stream attribute of on-demand streams
     * @property liveEndpoint the stream attribute of live and start-over streams
     * @property attributeBuilder the market whose tracker builds the attributes
     */
    data class Settings(
        val siteName: String,
        val vodEndpoint: String,
        val liveEndpoint: String,
        val attributeBuilder: KantarMarket,
    )
}
