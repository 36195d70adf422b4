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
    val imageUrl: String? = null
)
