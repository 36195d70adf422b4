/*
 * Turns failures from playback-info responses into PlayerError values. mapResponseError is the
 * entry point. When the response has an error code, it passes that code and the HTTP status to
 * mapErrorCode. mapErrorCode maps some codes directly and hands three of them to mapStatusError,
 * which checks the status. Responses without a code are classified only by their error source.
 */
package com.ralranex.player.sonic.pir.mapper

import com.veltavo.player.common.errors.PlayerError
import com.ralranex.player.sonic.pir.model.response.PlaybackErrorCode
import com.ralranex.player.sonic.pir.model.response.ResponseError
import com.ralranex.player.sonic.pir.model.response.ResponseError.ErrorSource

class ErrorMapper {

    fun mapErrorCode(
        error: PlaybackErrorCode,
        httpStatus: Int?
    ): PlayerError {
        return when (error) {
            // These three codes become ContentError only with HTTP 403. For example, InvalidToken
            // with 401 or a null status gives UnexpectedError.
            PlaybackErrorCode.Unauthorized, PlaybackErrorCode.InvalidToken, PlaybackErrorCode.MissingPackage -> mapStatusError(error, httpStatus)
            PlaybackErrorCode.ConcurrentStreams -> PlayerError.PlaybackError(error.message)
            PlaybackErrorCode.OutsidePlayableWindow -> PlayerError.ConfigError(error.message)
            PlaybackErrorCode.Geoblocked -> PlayerError.DrmError(error.message)
            PlaybackErrorCode.NotFound -> PlayerError.AuthError(error.message)
            else -> PlayerError.UnexpectedError()
        }
    }

    fun mapStatusError(
        error: PlaybackErrorCode,
        httpStatus: Int?
    ): PlayerError {
        return if (httpStatus != HTTP_STATUS_CODE_403) {
            PlayerError.UnexpectedError()
        } else {
            PlayerError.ContentError(error.message)
        }
    }

    fun mapResponseError(error: ResponseError): PlayerError {
        return if (error.errorCode != null) {
            mapErrorCode(error.errorCode!!, error.httpStatus)
        } else {
            // This when is used as an expression, so it must cover every ErrorSource value. A new
            // source would need a branch here.
            when (error.source) {
                ErrorSource.NETWORK -> PlayerError.NetworkError
                ErrorSource.HTTP -> PlayerError.HttpError
                ErrorSource.UNEXPECTED -> PlayerError.UnexpectedError()
            }
        }
    }

    companion object {
        private const val HTTP_STATUS_CODE_403 = 403
    }
}
