/*
 * Sealed outcome: Success holds a Playable, while Error holds an error code with an optional
 * cause, HTTP context and message.
 */
package com.veltavo.player.common.models

import com.veltavo.player.common.errors.PlayerError

sealed class ResolverResult {
    data class Success(
        val playable: Playable
    ) : ResolverResult()
    data class Error(
        val apiErrorCode: PlayerError = PlayerError.TimeoutError(""),
        val error: Throwable? = null,
        val httpErrorContext: HTTPErrorContext? = null,
        val message: String? = null
    ) :  ResolverResult()
}
