/*
 * Resolves content metadata into a ResolverResult by fetching playback info for either a channel
 * or a video. resolve first gets an optional wisteria parameter from the extra param provider.
 * buildResolverResult then maps the capabilities and device media capabilities, builds a request,
 * calls the playback info provider and maps the response. Fetch failures and empty responses come
 * back as an error ResolverResult rather than as a failed Single. A failure while fetching the
 * wisteria parameter is not caught here and reaches the subscriber.
 */
package com.ralranex.player.sonic.pir.core

import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.ResolverResult
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.playbackinfo.capabilities.Capabilities
import com.veltavo.player.common.playbackinfo.capabilities.DeviceMediaCapabilities
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.ralranex.player.sonic.pir.mapper.DeviceInfoMapper
import com.ralranex.player.sonic.pir.mapper.DeviceMediaCapabilitiesMapper
import com.ralranex.player.sonic.pir.mapper.PlaybackMapper
import com.ralranex.player.sonic.pir.mapper.RequestMapper

import io.reactivex.Single

class SonicPlaybackInfoResolver(
    private val playbackInfoProvider: PlaybackInfoProvider,
    private val playbackInfoResolverRequestExtraParamProvider: ExtraParamProvider?,
    private val capabilitiesMapper: DeviceInfoMapper,
    private val deviceMediaCapabilitiesMapper: DeviceMediaCapabilitiesMapper,
    private val playbackInfoMapper: RequestMapper,
    private val resolverResultMapper: PlaybackMapper,
) : PlaybackInfoResolver {

    /**
     * When the provider is null, the safe call yields null and the elvis branch builds the request
     * at once with a null parameter. Otherwise the request is built inside flatMap only after the
     * parameter Single emits.
     */
    override fun resolve(
        contentMetadata: ContentMetadata,
        capabilities: Capabilities,
        deviceMediaCapabilities: DeviceMediaCapabilities,
        playbackSessionId: String,
        isOfflinePlayback: Boolean,
        videoQuality: String?,
        playerUserPreferencesData: PlayerUserPreferencesData?,
    ): Single<ResolverResult> {
        // Without an extra param provider the request is built without wisteria params
        return playbackInfoResolverRequestExtraParamProvider?.fetchWisteriaParams(
            contentMetadata.initialStreamMode,
            contentMetadata.id,
            playbackSessionId
        )?.flatMap { wisteriaParam ->
            buildResolverResult(contentMetadata, capabilities, deviceMediaCapabilities, wisteriaParam)
        } ?: buildResolverResult(contentMetadata, capabilities, deviceMediaCapabilities, null)
    }

    /**
     * The mappers and the provider's fetch method are invoked when this method runs, not when the
     * returned Single is subscribed.
     */
    private fun buildResolverResult(
        contentMetadata: ContentMetadata,
        capabilities: Capabilities,
        deviceMediaCapabilities: DeviceMediaCapabilities,
        wisteriaParam: String?
    ): Single<ResolverResult> {
        // Only StreamMode.Channel takes the channel path; every other stream mode is requested as
        // a video.
        return if (contentMetadata.initialStreamMode == StreamMode.Channel) {
            // toSingle turns an empty Maybe into a NoSuchElementException. As a result, an empty
            // reply, a fetch error or an exception thrown by toResolverResult all reach
            // onErrorReturn and become a resolver error result.
            playbackInfoProvider.fetchChannelPlaybackInfo(
                playbackInfoMapper.buildChannelRequest(
                    contentMetadata.id,
                    capabilitiesMapper.toDeviceInfo(capabilities),
                    deviceMediaCapabilitiesMapper.map(deviceMediaCapabilities),
                    wisteriaParam
                )
            ).toSingle().map { channelPlaybackInfoResponse ->
                resolverResultMapper.toResolverResult(channelPlaybackInfoResponse, contentMetadata)
            }.onErrorReturn { error ->
                resolverResultMapper.toResolverError(error)
            }
        } else {
            // Mirrors the channel path with the video request and response, including the same
            // handling of empty replies and errors.
            playbackInfoProvider.fetchVideoPlaybackInfo(
                playbackInfoMapper.buildVideoRequest(
                    contentMetadata.id,
                    capabilitiesMapper.toDeviceInfo(capabilities),
                    deviceMediaCapabilitiesMapper.map(deviceMediaCapabilities),
                    wisteriaParam
                )
            ).toSingle().map { videoPlaybackInfoResponse ->
                resolverResultMapper.toResolverResult(
                    videoPlaybackInfoResponse,
                    contentMetadata
                )
            }.onErrorReturn { error ->
                resolverResultMapper.toResolverError(error)
            }
        }
    }
}
