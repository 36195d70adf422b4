/*
 * Models what the player is asked to play. Each subclass overrides only its own property, so a
 * Video has a null channel and a Channel has a null video. PlayerContentRequest pairs the content
 * with its player settings.
 */
package com.veltavo.tve.player.model

/** What a player component is asked to play: a video or a live channel. */
sealed class PlayerContent {
    open val video: com.veltavo.luna.data.models.Video? = null
    open val channel: com.veltavo.luna.data.models.Channel? = null

    data class Video(override val video: com.veltavo.luna.data.models.Video) : PlayerContent()
    data class Channel(override val channel: com.veltavo.luna.data.models.Channel) : PlayerContent()
}

/** Content for the player view, with the player settings loaded for it (none while loading failed). */
data class PlayerContentRequest(
    val playerContent: PlayerContent,
    val initialisationData: PlayerInitialisationData?
)
