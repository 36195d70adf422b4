/*
 * Turns sonic client V3 playback replies into the player's response models. The two entry points,
 * for channels and for videos, fill the same shared fields through the smaller converters here.
 * The video one also fills skip markers and viewing history. Most converters map a null input to
 * null, but toMarkers and toScheme always return an object with defaults.
 */
package com.veltavo.tve.player.playbackinforesolver

import com.veltavo.sonicclient.model.SChannelPlaybackV3
import com.veltavo.sonicclient.model.SPlaybackUserInfo
import com.veltavo.sonicclient.model.SProtection
import com.veltavo.sonicclient.model.SStreamInfo
import com.veltavo.sonicclient.model.SStreamMode
import com.veltavo.sonicclient.model.SVideoPlaybackV3
import com.veltavo.sonicclient.model.SViewingHistory
import com.veltavo.sonicclient.rx.SonicException
import com.ralranex.player.sonic.pir.model.response.ChannelPlaybackInfoResponse
import com.ralranex.player.sonic.pir.model.response.PlaybackErrorCode
import com.ralranex.player.sonic.pir.model.response.PlaybackPackages
import com.ralranex.player.sonic.pir.model.response.ProtectionInfo
import com.ralranex.player.sonic.pir.model.response.ResponseError
import com.ralranex.player.sonic.pir.model.response.SkipMarkers
import com.ralranex.player.sonic.pir.model.response.StreamEntry
import com.ralranex.player.sonic.pir.model.response.StreamModeType
import com.ralranex.player.sonic.pir.model.response.VideoPlaybackInfoResponse
import com.ralranex.player.sonic.pir.model.response.ViewingHistory

internal class SonicResponseMapper {

    fun toChannelPlaybackInfo(sChannelPlaybackV3: SChannelPlaybackV3): ChannelPlaybackInfoResponse {
        return ChannelPlaybackInfoResponse().apply {
            id = sChannelPlaybackV3.id
            // A missing streaming list stays null rather than becoming empty, so callers see null,
            // not an empty list.
            streaming = sChannelPlaybackV3.streaming?.map { streamInfo -> toStreamInfo(streamInfo) }
            userInfo = toUserInfo(sChannelPlaybackV3.userInfo)
            ssaiInfo = sChannelPlaybackV3.ssaiInfo
            exception = toPlaybackException(sChannelPlaybackV3.exception)
            reportProgressInterval = sChannelPlaybackV3.reportProgressInterval
        }
    }

    fun toVideoPlaybackInfo(sVideoPlaybackV3: SVideoPlaybackV3): VideoPlaybackInfoResponse {
        return VideoPlaybackInfoResponse().apply {
            // Markers are never null in the result, because a missing markers block yields
            // all-zero positions.
            markers = toMarkers(sVideoPlaybackV3.markers)
            viewingHistory = toViewingHistory(sVideoPlaybackV3.viewingHistory)
            id = sVideoPlaybackV3.id
            streaming = sVideoPlaybackV3.streaming?.map { streamInfo -> toStreamInfo(streamInfo) }
            userInfo = toUserInfo(sVideoPlaybackV3.userInfo)
            ssaiInfo = sVideoPlaybackV3.ssaiInfo
            exception = toPlaybackException(sVideoPlaybackV3.exception)
            reportProgressInterval = sVideoPlaybackV3.reportProgressInterval
        }
    }

    /**
     * Searches every PlaybackErrorCode constant in order for the first whose code equals the given
     * string. An unknown string gives null, and a null input matches only a constant whose code is
     * null.
     */
    fun fromErrorCode(errorCode: String?): PlaybackErrorCode? {
        return PlaybackErrorCode.values().find { it.code == errorCode }
    }

    fun toViewingHistory(viewingHistory: SViewingHistory?): ViewingHistory? {
        return viewingHistory?.let { history ->
            ViewingHistory().apply {
                isViewed = history.isViewed
                isCompleted = history.isCompleted
                position = history.position
                lastStartedTimestamp = history.lastStartedTimestamp
            }
        }
    }

    fun toUserInfo(userInfo: SPlaybackUserInfo?): PlaybackPackages? {
        return userInfo?.run {
            // PlaybackPackages is built by position from packages, products and features, so this
            // order has to follow its constructor.
            PlaybackPackages(packages, products, features)
        }
    }

    /**
     * Each absent value becomes 0, so with introStart 30 and no introEnd the result has introStart
     * 30 and introEnd 0. The ads value is passed through and may stay null.
     */
    fun toMarkers(markers: SVideoPlaybackV3.SMarkers?): SkipMarkers {
        return SkipMarkers(
            videoAboutToEnd = markers?.videoAboutToEnd ?: 0,
            introStart = markers?.introStart ?: 0,
            introEnd = markers?.introEnd ?: 0,
            recapStart = markers?.recapStart ?: 0,
            recapEnd = markers?.recapEnd ?: 0,
            ads = markers?.ads
        )
    }

    /**
     * Arguments follow StreamEntry's constructor order by position, so swapping two fields of the
     * same type would still compile but exchange their values. A null stream mode stays null.
     */
    fun toStreamInfo(streamInfo: SStreamInfo): StreamEntry {
        return StreamEntry(
            streamInfo.url,
            streamInfo.type,
            streamInfo.fallback,
            streamInfo.provider,
            streamInfo.cdn,
            toProtection(streamInfo.protection),
            streamInfo.streamMode?.let { toStreamMode(it) }
        )
    }

    /**
     * Returns null when there is no exception; otherwise it copies the exception's properties and
     * converts its kind.
     */
    fun toPlaybackException(exception: SonicException?): ResponseError? {
        return exception?.run {
            val responseError = ResponseError(
                message,
                statusCode,
                errorCode,
                url,
                toExceptionKind(kind),
                errorBody
            )

            // Map the sonic error to a playback error code
            sonicError?.let {
                // The error code is set only when a sonic error is present, and an unrecognised
                // value sets it to null. With no sonic error, the ResponseError default is kept.
                responseError.playbackErrorCode = fromErrorCode(it.value)
            }
            responseError
        }
    }

    /**
     * The when has no else branch and is used as a value, so a new SStreamMode constant stops
     * compilation until it is mapped here. toExceptionKind below works the same way.
     */
    fun toStreamMode(sonicStreamMode: SStreamMode): StreamModeType {
        return when (sonicStreamMode) {
            SStreamMode.LIVE -> StreamModeType.LIVE
            SStreamMode.VOD -> StreamModeType.VOD
            SStreamMode.START_OVER -> StreamModeType.START_OVER
        }
    }

    fun toExceptionKind(kind: SonicException.Kind): ResponseError.ErrorSource {
        return when (kind) {
            SonicException.Kind.HTTP -> ResponseError.ErrorSource.HTTP
            SonicException.Kind.NETWORK -> ResponseError.ErrorSource.NETWORK
            SonicException.Kind.UNEXPECTED -> ResponseError.ErrorSource.UNEXPECTED
        }
    }

    /**
     * A present protection always gets a ProtectionSystems with all four schemes filled, even when
     * the source has no schemes, so an absent scheme shows only as null URLs.
     */
    fun toProtection(protection: SProtection?): ProtectionInfo? {
        return protection?.let { sProtection ->
            ProtectionInfo().apply {
                drmEnabled = sProtection.drmEnabled
                drmDeviceId = sProtection.drmDeviceId
                clearkeyEnabled = sProtection.clearkeyEnabled
                drmToken = sProtection.drmToken
                schemes =
                    ProtectionInfo.ProtectionSystems().apply {
                        clearkey = toScheme(sProtection.schemes?.clearkey)
                        widevine = toScheme(sProtection.schemes?.widevine)
                        playready = toScheme(sProtection.schemes?.playready)
                        fairplay = toScheme(sProtection.schemes?.fairplay)
                    }
            }
        }
    }

    /**
     * Never returns null: a missing scheme yields an info object whose license and certificate
     * URLs are both null.
     */
    fun toScheme(scheme: SProtection.Scheme?): ProtectionInfo.KeySystemInfo {
        return ProtectionInfo.KeySystemInfo().apply {
            licenseUrl = scheme?.licenseUrl
            certificateUrl = scheme?.certificateUrl
        }
    }
}
