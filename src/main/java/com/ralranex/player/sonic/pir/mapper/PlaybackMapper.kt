/*
 * Converts a playback-info response into the player's ResolverResult: an error in the response
 * becomes ResolverResult.Error, otherwise the result is a Playable carrying stream, DRM, marker
 * and extras data. The stream-level values (URL, type, CDN, provider, mode and protection) all go
 * through selectCurrentStream, so they describe the same chosen entry. ErrorMapper is used only to
 * turn a ResponseError into an API error code, and the class keeps no other state.
 */
package com.ralranex.player.sonic.pir.mapper

import com.veltavo.player.common.errors.PlayerError
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.DrmProvider
import com.veltavo.player.common.models.DrmSchema
import com.veltavo.player.common.models.HTTPErrorContext
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.ResolverResult
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.StreamProvider
import com.veltavo.player.common.models.TimedVideoMarker
import com.fasterxml.jackson.databind.ObjectMapper
import com.ralranex.player.sonic.pir.model.response.PlaybackResponse
import com.ralranex.player.sonic.pir.model.response.ProtectionInfo
import com.ralranex.player.sonic.pir.model.response.ResponseError
import com.ralranex.player.sonic.pir.model.response.StreamEntry
import com.ralranex.player.sonic.pir.model.response.StreamModeType
import com.ralranex.player.sonic.pir.model.response.VideoPlaybackInfoResponse

class PlaybackMapper(
    val sonicErrorMapper: ErrorMapper
) {

    fun toResolverResult(sPlayback: PlaybackResponse?, contentMetadata: ContentMetadata): ResolverResult {
        // An error in the response takes precedence: nothing else is read, and the error is mapped
        // instead. A null response is not an error here; it yields a Success with an empty id, no
        // streams, a zero duration and an empty timeline payload.
        sPlayback?.error?.let { return toResolverError(it) }
        val playable = Playable(
            contentId = sPlayback?.id.orEmpty(),
            streamInfos = buildStreamInfos(sPlayback, contentMetadata),
            videoAboutToEndMs = (sPlayback as? VideoPlaybackInfoResponse)?.skipMarkers?.duration ?: 0L,
            timelinePayload = sPlayback?.let { getSsaiInfoJson(it) } ?: "",
            extras = buildPlaybackParams(sPlayback),
            introMarkers = (sPlayback as? VideoPlaybackInfoResponse)?.skipMarkers?.let {
                // The intro marker takes the first skip range, and the recap marker below takes
                // the second.
                TimedVideoMarker(startTimestamp = it.firstStart, endTimestamp = it.firstEnd)
            },
            recapMarkers = (sPlayback as? VideoPlaybackInfoResponse)?.skipMarkers?.let {
                TimedVideoMarker(startTimestamp = it.secondStart, endTimestamp = it.secondEnd)
            },
        )
        return ResolverResult.Success(playable = playable)
    }

    fun buildDrmInfo(sPlayback: PlaybackResponse?): StreamInfo.DrmInfo {
        // A missing protection block gives an empty token, which then selects the VERIZON provider.
        val token = sPlayback?.let { getStreamingProtection(it) }?.token ?: ""
        // The pair's first part sets the schema and its second part supplies the certificate and
        // license URLs; a null pair leaves both URLs empty and the schema NONE.
        val schemeInfo = sPlayback?.let { selectProtectionPair(it) }
        return StreamInfo.DrmInfo(
            token = token,
            provider = resolveDrmProvider(token),
            certificateUrl = schemeInfo?.second?.certificateUrl ?: "",
            licenseServerUrl = schemeInfo?.second?.licenseUrl.orEmpty(),
            isMultiSession = false,
            schema = schemeInfo?.first ?: DrmSchema.NONE,
        )
    }

    /**
     * Extras always carry both keys, defaulting to 0L and an empty list when the response or its
     * fields are absent.
     */
    fun buildPlaybackParams(sPlayback: PlaybackResponse?): Map<String, Any> =
        mapOf(
            "PROGRESS_REPORT_INTERVAL" to (sPlayback?.progressReportInterval ?: 0L),
            "USER_PACKAGES" to (sPlayback?.packages?.packages ?: emptyList()),
        )

    fun getCdnName(sPlayback: PlaybackResponse) = sPlayback.streams?.getPrimaryStreamId() ?: ""

    fun List<StreamEntry>.getPrimaryStreamId(): String? = selectCurrentStream()?.cdn

    /**
     * Picks one entry in three steps: keep only the entries with protection enabled if any exist,
     * then take the first DASH entry (type matched ignoring case), else the first remaining entry.
     * Example: [HLS protected, DASH unprotected] filters to [HLS], finds no DASH and returns the
     * HLS entry; a null or empty list returns null.
     */
    fun List<StreamEntry>?.selectCurrentStream(): StreamEntry? {
        var list = this

        // Filter if non-empty result exists
        list?.filter { it.protection?.enabled == true }
            ?.takeIf { it.isNotEmpty() }
            ?.let { list = it }

        // Prefer DASH
        list?.find { it.type.equals(MediaRepresentationType.DASH.name, true) }
            ?.let { return it }

        // Fallback
        return list?.firstOrNull()
    }

    /**
     * Returns null only when the current stream has no protection block. Key systems are ranked in
     * this order: Widevine with a certificate URL, ClearKey with one, then Widevine or ClearKey
     * without, else NONE with no key info. Example: Widevine lacking a certificate URL and
     * ClearKey having one yields CLEAR_KEY.
     */
    fun selectProtectionPair(sPlayback: PlaybackResponse): Pair<DrmSchema, ProtectionInfo.KeySystemInfo?>? {
        val protection = getStreamingProtection(sPlayback) ?: return null
        val systems = protection.systems

        val widevine = systems?.widevine
        val clearKey = systems?.clearKey

        return when {
            widevine?.certificateUrl != null -> Pair(
                DrmSchema.WIDEVINE,
                systems?.widevine,
            )

            clearKey?.certificateUrl != null -> Pair(
                DrmSchema.CLEAR_KEY,
                systems?.clearKey,
            )

            widevine != null -> Pair(
                DrmSchema.WIDEVINE,
                systems?.widevine,
            )

            clearKey != null -> Pair(
                DrmSchema.CLEAR_KEY,
                systems?.clearKey,
            )

            else -> Pair(DrmSchema.NONE, null)
        }
    }

    /**
     * Any non-empty token, even one of only spaces, selects CONAX.
     */
    fun resolveDrmProvider(token: String) = if (isTokenEmpty(token)) {
        DrmProvider.VERIZON
    } else {
        DrmProvider.CONAX
    }

    fun isTokenEmpty(token: String) = token.isEmpty()

    fun getProviderName(streams: List<StreamEntry>?): String? = streams.selectCurrentStream()?.provider

    /**
     * Serializes the ssaiInfo object to a JSON string with a new Jackson ObjectMapper on each
     * call; it returns null when ssaiInfo is absent, which callers turn into an empty string.
     */
    fun getSsaiInfoJson(sPlayback: PlaybackResponse): String? =
        sPlayback.ssaiInfo?.let {
            ObjectMapper().writeValueAsString(it)
        }

    /**
     * Only the two start-over modes from the content metadata are kept; any other initial mode
     * falls back to Vod.
     */
    fun resolveStreamMode(contentMetadata: ContentMetadata): StreamMode =
        when (contentMetadata.initialStreamMode) {
            StreamMode.StartOverLive -> StreamMode.StartOverLive
            StreamMode.StartOverOnNow -> StreamMode.StartOverOnNow
            else -> StreamMode.Vod
        }

    /**
     * A null response or null streams gives an empty list. Otherwise one StreamInfo is added per
     * stream entry, and its fields come from the response-level helpers, which all resolve the
     * entry chosen by selectCurrentStream.
     */
    fun buildStreamInfos(sPlayback: PlaybackResponse?, contentMetadata: ContentMetadata): List<StreamInfo> {
        if (sPlayback == null) return emptyList()

        val streams = sPlayback.streams ?: return emptyList()
        val result = ArrayList<StreamInfo>(streams.size)

        for (stream in streams) {
            result.add(
                StreamInfo(
                    url = getStreamUrl(sPlayback),
                    mediaRepresentationType = getStreamType(sPlayback),
                    streamMode = resolvePlaybackStreamMode(sPlayback, contentMetadata),
                    drm = buildDrmInfo(sPlayback),
                    cdn = getCdnName(sPlayback),
                    provider = resolveStreamProvider(getProviderName(sPlayback.streams)),
                    videoAboutToEndMs = (sPlayback as? VideoPlaybackInfoResponse)?.skipMarkers?.duration ?: 0L,
                    timelinePayload = getSsaiInfoJson(sPlayback) ?: "",
                    videoMarkers = buildTimedMarkers(sPlayback),
                ),
            )
        }
        return result
    }

    /**
     * Matching ignores case, so "dash" maps to DASH; a null type or a missing current stream fails
     * both comparisons and gives OTHER.
     */
    fun resolveRepresentationType(streams: List<StreamEntry>?) = when {
        streams.selectCurrentStream()?.type.equals(MediaRepresentationType.DASH.name, true) ->
            MediaRepresentationType.DASH

        streams.selectCurrentStream()?.type.equals(MediaRepresentationType.HLS.name, true) ->
            MediaRepresentationType.HLS

        else -> MediaRepresentationType.OTHER
    }

    /**
     * A LIVE stream maps to Channel, and START_OVER defers to the content metadata; VOD and
     * anything else give Vod. With no current stream, getStreamModeType reports VOD.
     */
    fun resolvePlaybackStreamMode(
        sPlayback: PlaybackResponse,
        contentMetadata: ContentMetadata
    ): StreamMode = when (getStreamModeType(sPlayback.streams)) {
        StreamModeType.LIVE -> StreamMode.Channel
        StreamModeType.START_OVER -> resolveStreamMode(contentMetadata)
        else -> StreamMode.Vod
    }

    fun getStreamModeType(streams: List<StreamEntry>?) = streams.selectCurrentStream()?.modeType ?: StreamModeType.VOD

    /**
     * Names are compared against the enum names ignoring case; null or unknown names give OTHER.
     */
    fun resolveStreamProvider(provider: String?) = when {
        provider.equals(StreamProvider.WISTERIA.name, true) -> StreamProvider.WISTERIA
        provider.equals(StreamProvider.GPS.name, true) -> StreamProvider.GPS
        else -> StreamProvider.OTHER
    }

    fun getStreamType(sPlayback: PlaybackResponse) = resolveRepresentationType(sPlayback.streams)

    fun getStreamUrl(sPlayback: PlaybackResponse): String = sPlayback.streams?.getStreamUrlFromList() ?: ""

    fun List<StreamEntry>.getStreamUrlFromList(): String? = selectCurrentStream()?.url

    /**
     * This is the protection of the current stream, so the DRM token and key systems match the URL
     * chosen by getStreamUrl.
     */
    fun getStreamingProtection(sPlayback: PlaybackResponse): ProtectionInfo? =
        sPlayback.streams?.selectCurrentStream()?.protection

    /**
     * Returns null for non-video responses. Otherwise it always gives exactly two skip markers,
     * the first range and then the second.
     */
    fun buildTimedMarkers(sPlayback: PlaybackResponse): List<TimedVideoMarker>? {
        val skipMarkers = (sPlayback as? VideoPlaybackInfoResponse)?.skipMarkers ?: return null
        val list = mutableListOf<TimedVideoMarker>()
        list.add(
            TimedVideoMarker(
                startTimestamp = skipMarkers.firstStart,
                endTimestamp = skipMarkers.firstEnd,
            ),
        )
        list.add(
            TimedVideoMarker(
                startTimestamp = skipMarkers.secondStart,
                endTimestamp = skipMarkers.secondEnd,
            ),
        )
        return list
    }

    /**
     * A ResponseError keeps its HTTP status (0 if missing), its URL (empty if missing) and its
     * error code text, and ErrorMapper picks the API error code. Any other throwable is reported
     * as a TimeoutError with an empty message and no HTTP context.
     */
    fun toResolverError(throwable: Throwable): ResolverResult = when (throwable) {
        is ResponseError -> {
            ResolverResult.Error(
                apiErrorCode = sonicErrorMapper.mapResponseError(throwable),
                error = throwable,
                httpErrorContext =
                HTTPErrorContext(
                    statusCode = throwable.httpStatus ?: 0,
                    url = throwable.url.orEmpty(),
                    httpResponseBody = null,
                ),
                message = throwable.errorCode.toString(),
            )
        }

        else -> ResolverResult.Error(
            apiErrorCode = PlayerError.TimeoutError(""),
            error = throwable,
        )
    }
}
