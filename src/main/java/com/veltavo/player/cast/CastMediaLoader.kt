/*
 * Builds a Cast MediaInfo from CastContentData and sends it as a load request to the remote media
 * client of the current Cast session. In load, buildMediaInfo chains builder extensions that set
 * the stream type, generic metadata with images and a custom data JSON. The result is then wrapped
 * in a MediaLoadRequestData with an optional start position. The custom data merges per-content
 * track preferences with the connection metadata and extra entries this loader holds, so
 * setCastConnectionMetadata and addExtraCustomData must run before load for their values to be
 * sent.
 */
package com.veltavo.player.cast

import android.net.Uri
import com.veltavo.player.cast.data.CastConnectionMetadata
import com.veltavo.player.cast.data.CastContentData
import com.veltavo.player.cast.data.CastCustomData
import com.veltavo.player.cast.data.CastExtraCustomDataSetter
import com.veltavo.player.cast.data.buildCustomDataJson
import com.veltavo.player.cast.utils.log.CLogger
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.common.images.WebImage
import com.google.gson.Gson

internal class CastMediaLoader(
    private val sessionManager: SessionManager
) : CastExtraCustomDataSetter {
    /**
     * One Gson instance is reused for every custom data build.
     */
    private val gson = Gson()
    /**
     * Stays null until setCastConnectionMetadata is called and is passed as-is into each custom
     * data build.
     */
    private var castConnectionMetadata: CastConnectionMetadata? = null
    /**
     * Entries accumulate across addExtraCustomData calls and nothing here clears them, so they are
     * included in every later load.
     */
    private var extraCustomData = mutableMapOf<String, Any>()

    private fun buildMediaInfo(castContentData: CastContentData): MediaInfo {
        // Inside each run block the receiver is the builder, and the argument types (StreamType,
        // Metadata?, CastContentData) select the private extensions below rather than the SDK
        // setters of the same name.
        val mediaInfo = MediaInfo.Builder(castContentData.contentId)
            .setContentUrl(castContentData.contentUrl)
            .setContentType(castContentData.mimeType)
            .run { setStreamType(castContentData.streamType) }
            .run { setMetadata(castContentData.metadata) }
            .run { setCustomData(castContentData) }
            .setStreamDuration(castContentData.durationMs)
            .build()

        return mediaInfo
    }

    /**
     * Track preferences from the content are renamed into CastCustomData fields, and both these
     * extensions and the SDK setters return the builder so the chain continues.
     */
    private fun MediaInfo.Builder.setCustomData(contentData: CastContentData) =
        gson.buildCustomDataJson(
            CastCustomData(
                collectionId = contentData.collectionId,
                programId = contentData.programId,
                preferredAudioLanguage = contentData.defaultAudioLanguage,
                preferredTextLanguage = contentData.defaultTextLanguage,
                preferredAudioRole = contentData.defaultAudioRole,
                preferredTextRole = contentData.defaultTextRole,
            ),
            castConnectionMetadata,
            extraCustomData
        )?.let {
            // A null result or a JSON object with no keys leaves the builder unchanged, so the
            // request then carries no custom data.
            if (it.length() > 0) {
                CLogger.d("Custom data JSON: $it")
                setCustomData(it)
            } else {
                this
            }
        } ?: this

    /**
     * A metadata object is always set, even when metadata is null; title and subtitle then fall
     * back to empty strings and no images are added.
     */
    private fun MediaInfo.Builder.setMetadata(metadata: CastContentData.Metadata?) =
        MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC).apply {
            putString(MediaMetadata.KEY_TITLE, metadata?.title ?: "")
            putString(MediaMetadata.KEY_SUBTITLE, metadata?.subtitle ?: "")
            metadata?.images?.forEach { image ->
                addImage(
                    WebImage(
                        Uri.parse(image.src),
                        image.width,
                        image.height
                    )
                )
            }
        }.let {
            setMetadata(it)
        }

    /**
     * The when covers both StreamType subtypes, mapping each to the matching SDK stream type
     * constant.
     */
    private fun MediaInfo.Builder.setStreamType(
        streamType: CastContentData.StreamType
    ) = setStreamType(
        when (streamType) {
            is CastContentData.StreamType.Buffered -> MediaInfo.STREAM_TYPE_BUFFERED
            is CastContentData.StreamType.Live -> MediaInfo.STREAM_TYPE_LIVE
        }
    )

    override fun addExtraCustomData(extraCustomData: Map<String, Any>) {
        // putAll overwrites values for keys that already exist and keeps all others.
        this.extraCustomData.putAll(extraCustomData)
    }

    fun load(castContentData: CastContentData) {
        val mediaInfo = buildMediaInfo(castContentData)
        val mediaLoadRequestData = MediaLoadRequestData.Builder()
            .apply {
                // The start position is converted to Long and set only when present; otherwise the
                // request keeps the builder's default current time.
                castContentData.metadata?.startPositionMs?.toLong()?.let {
                    setCurrentTime(it)
                }
            }
            .setMediaInfo(mediaInfo)
            .build()

        // With no current session or no remote media client, the request is not sent and nothing
        // reports it.
        sessionManager.currentCastSession?.remoteMediaClient?.load(mediaLoadRequestData)
    }

    fun setCastConnectionMetadata(castConnectionMetadata: CastConnectionMetadata?) {
        // Passing null removes connection metadata from later loads.
        this.castConnectionMetadata = castConnectionMetadata
    }
}
