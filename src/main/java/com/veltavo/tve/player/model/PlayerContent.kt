package com.veltavo.tve.player.model

import com.veltavo.luna.data.models.Video2

/** What a player component is asked to play: a video or a live channel. */
sealed class PlayerContent {
    open val video: Video2? = null
    open val channel: com.veltavo.luna.data.models.Channel? = null

    data class Video(override val video: Video2) : PlayerContent()
    data class Channel(override val channel: com.veltavo.luna.data.models.Channel) : PlayerContent()
}

/** Content for the player view, with the player settings loaded for it (none while loading failed). */
data class PlayerContentRequest(
    val playerContent: PlayerContent,
    val initialisationData: PlayerInitialisationData?
)
