package com.veltavo.luna.data.models

import java.util.Date

/** A video as the backend describes it: episodes, clips and shows' first episodes alike. */
data class Video2(
    val id: String,
    val name: String,
    val description: String? = null,
    val showName: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val durationSeconds: Long? = null,
    val airDate: Date? = null,
    val imageUrl: String? = null,
    /** The badges' texts the backend puts on the video's card. */
    val badges: List<String>? = null,
    val networkLogoUrl: String? = null,
    /** A label the backend gives in place of the card's own (season, episode and running time). */
    val label: String? = null,
    /** True when watching needs a signed-in TV provider. */
    val locked: Boolean = false
)
