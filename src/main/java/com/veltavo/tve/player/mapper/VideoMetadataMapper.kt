package com.veltavo.tve.player.mapper

import com.veltavo.luna.data.models.Video2
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.StreamMode
import com.veltavo.tve.extensions.isLiveContent

/** The player's description of a video: its id (what playback info is asked for), titles, numbers, image. */
class VideoMetadataMapper {
    fun map(video: Video2): ContentMetadata = ContentMetadata(
        id = video.id,
        title = video.name,
        subtitle = video.showName.orEmpty(),
        collectionId = "",
        initialStreamMode = if (video.isLiveContent()) StreamMode.StartOverLive else StreamMode.Vod,
        seasonNumber = video.seasonNumber,
        episodeNumber = video.episodeNumber,
        heroImageUrl = video.imageUrl
    )
}

/** The player's description of a live channel: played from the channel endpoint. */
class ChannelMetadataMapper {
    fun map(channel: com.veltavo.luna.data.models.Channel): ContentMetadata = ContentMetadata(
        id = channel.id,
        title = channel.name,
        subtitle = channel.description.orEmpty(),
        collectionId = "",
        initialStreamMode = StreamMode.Channel
    )
}

/** The video a player content plays; a channel plays no video of its own. */
class PlayerContentMapper {
    fun map(playerContent: com.veltavo.tve.player.model.PlayerContent): Video2? = playerContent.video
}
