/*
 * Fetches at most one up-next video for a content id, keeps it for nextContent, and emits it as
 * player ContentMetadata through PlayerVideoMapper.
 */
package com.veltavo.tve.player

import com.veltavo.luna.LunaSDK
import com.veltavo.luna.data.models.Video
import com.veltavo.tve.player.mapper.PlayerVideoMapper
import com.veltavo.player.common.models.ContentMetadata
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class VideoMetadataRepository(
    private val lunaSDK: LunaSDK,
    private val playerVideoMapper: PlayerVideoMapper
) : UpNextMetaDataProvider {

    private var currentVideo: Video? = null

    /**
     * Throws a NullPointerException until a fetchNextContent call has mapped a video.
     */
    override val nextContent: Video
        get() = currentVideo!!

    override fun fetchNextContent(currentContentId: String): Single<ContentMetadata> = lunaSDK.contentFeature.getUpNextVideos(currentContentId, 1)
        .toObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .flatMapIterable { it }
        .map {
            currentVideo = it
            playerVideoMapper.toContentMetadata(it)
        }
        .firstOrError()
}
