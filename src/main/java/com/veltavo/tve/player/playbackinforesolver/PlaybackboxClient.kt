/*
 * Posts a JSON body to a path of the backend API and turns its failures into ResponseError,
 * carrying the full request URL built from the base URL and the path.
 */
package com.veltavo.tve.player.playbackinforesolver

import com.veltavo.luna.data.api.LunaApi
import com.ralranex.player.sonic.pir.model.response.PlaybackErrorCode
import com.ralranex.player.sonic.pir.model.response.ResponseError
import kotlinx.serialization.json.JsonElement
import java.io.IOException

/**
 * Posts playback-info requests to the app's backend (the session's Luna API) and returns its
 * answer; a refusal becomes a [ResponseError] with the HTTP status, a failed connection one of
 * source NETWORK.
 */
class PlaybackboxClient {

    fun post(api: LunaApi, path: String, body: JsonElement): JsonElement = try {
        api.postForAnswer(path, body)
    } catch (e: LunaApi.LunaApiException) {
        // Trailing slashes are dropped from the base URL, so a base that ends in one still joins
        // the path with a single slash; a null base leaves just a leading slash and the path.
        throw ResponseError(e.message, e.code, errorCodeOf(e.code), (api.baseUrl.orEmpty().trimEnd('/') + "/" + path), ResponseError.ErrorSource.HTTP)
    } catch (e: IOException) {
        throw ResponseError(e.message, null, null, (api.baseUrl.orEmpty().trimEnd('/') + "/" + path), ResponseError.ErrorSource.NETWORK)
    }

    /**
     * E.g. 403 gives MissingPackage and 500 gives no code, though the status itself still goes
     * into the error.
     */
    private fun errorCodeOf(status: Int): PlaybackErrorCode? = when (status) {
        401 -> PlaybackErrorCode.Unauthorized
        403 -> PlaybackErrorCode.MissingPackage
        404 -> PlaybackErrorCode.NotFound
        else -> null
    }

    companion object {
        const val VIDEO_PATH = "playback/v3/videoPlaybackInfo"
        const val CHANNEL_PATH = "playback/v3/channelPlaybackInfo"
    }
}
