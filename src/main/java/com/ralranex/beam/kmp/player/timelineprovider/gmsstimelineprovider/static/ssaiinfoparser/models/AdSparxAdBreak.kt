/*
 * Serializable model of one ad break in SSAI info, holding its timing, impression and complete
 * event lists, and its ads.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models

import com.ralranex.gmss.models.AdSparxLinearAd
import kotlinx.serialization.Serializable

/**
 * Only duration and timeOffset have no defaults, so JSON that lacks either one fails to decode.
 */
@Serializable
data class AdSparxAdBreak(
  val id: String? = null,
  val breakId: String? = null,
  val duration: Double,
  val timeOffset: Double,
  val position: String = "",
  val events: Events = Events(),
  val ads: List<AdSparxLinearAd> = emptyList(),
) {
  @Serializable
  data class Events(
    val impressions: List<String>? = null,
            val complete: List<String>? = null,
  )
}
