/*
 * Builds ContentMetadata for a channel, always in Channel stream mode. A null id, name or
 * description becomes an empty string, and the first image, if any, supplies the hero image url.
 */
package com.veltavo.tve.player.mapper

import com.veltavo.luna.data.models.Channel
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.StreamMode

class VideoToContentMetadataMapper {

    fun toContentMetadata(param: Channel) = ContentMetadata(
        id = param.id ?: "",
        title = param.name ?: "",
        subtitle = param.description ?: "",
        collectionId = "",
        initialStreamMode = StreamMode.Channel,
        heroImageUrl = param.images.firstOrNull()?.url ?: "",
    )
}
