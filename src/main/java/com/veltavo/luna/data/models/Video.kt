/*
 * Flat, immutable video model. ModelParser.video fills the fields read from the backend and
 * ModelParser.item adds channel for channel items, while show, schedules, publish window,
 * taxonomies and ratings keep their defaults there. Derived values are computed on each read
 * rather than stored: videoDuration turns seconds into milliseconds, so 90 gives 90000, and a
 * missing duration stays null.
 */
package com.veltavo.luna.data.models

import java.util.Date

/** A video as the backend describes it: episodes, clips and shows' first episodes alike. */
data class Video(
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
    val locked: Boolean = false,
    /** The backend's type of the video: episode, video, ... */
    val videoType: String? = null,
    /** How it is broadcast ([BroadcastType]'s values); none for video on demand. */
    val broadcastType: String? = null,
    /** The channel that airs it, for a video played as the channel's live stream. */
    val channel: Channel? = null,
    val show: Show? = null,
    val analyticsId: String? = null,
    val freewheelAssetId: String? = null,
    val userPackages: List<String>? = null,
    val scheduleStart: Date? = null,
    val scheduleEnd: Date? = null,
    val publishStart: Date? = null,
    val publishEnd: Date? = null,
    val sports: List<Taxonomy> = emptyList(),
    val events: List<Taxonomy> = emptyList(),
    val competitions: List<Taxonomy> = emptyList(),
    val genres: List<Taxonomy> = emptyList(),
    val contentPackages: List<Taxonomy> = emptyList(),
    val ratings: List<Rating> = emptyList()
) {
    /** The running time in milliseconds. */
    val videoDuration: Long?
        get() = durationSeconds?.times(1000)

    /**
     * A null imageUrl gives an empty list, never a list holding an Image with a null url.
     */
    val images: List<Image>
        get() = listOfNotNull(imageUrl?.let { Image(it) })
}
