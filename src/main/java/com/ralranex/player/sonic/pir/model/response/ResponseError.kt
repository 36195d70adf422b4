/*
 * An Exception subclass, so the error can be thrown as well as carried in a response; its source
 * defaults to UNEXPECTED when not given.
 */
package com.ralranex.player.sonic.pir.model.response

/**
 * A failed playback-info request: the HTTP status and URL when there was an answer, the error code
 * the backend gave, and where it failed.
 */
class ResponseError(
    message: String?,
    val httpStatus: Int? = null,
    val errorCode: PlaybackErrorCode? = null,
    val url: String? = null,
    val source: ErrorSource = ErrorSource.UNEXPECTED,
) : Exception(message) {
    enum class ErrorSource {
        NETWORK,
        HTTP,
        UNEXPECTED,
    }
}
