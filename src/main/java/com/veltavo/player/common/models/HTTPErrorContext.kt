package com.veltavo.player.common.models

/**
 * Context for any playback-related error that involves HTTP.
 *
 * @param statusCode HTTP status code.
 * @param url URL of the request.
 * @param httpResponseBody HTTP response body.
 * */
data class HTTPErrorContext(
    val statusCode: Int,
    val url: String,
    val httpResponseBody: String?,
) {
    /**
     * @suppress
     * */
    companion object
}
