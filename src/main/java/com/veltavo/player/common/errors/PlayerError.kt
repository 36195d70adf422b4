/*
 * Defines the closed set of player error categories, each carrying a message string. NetworkError
 * and HttpError are single instances with fixed messages, and UnexpectedError defaults to
 * "unexpected".
 */
package com.veltavo.player.common.errors

sealed class PlayerError(val message: String) {
    class ContentError(name: String) : PlayerError(name)
    class PlaybackError(name: String) : PlayerError(name)
    object NetworkError : PlayerError("network.error")
    object HttpError : PlayerError("http.error")
    class AuthError(name: String) : PlayerError(name)
    class DrmError(name: String) : PlayerError(name)
    class ConfigError(name: String) : PlayerError(name)
    class TimeoutError(name: String) : PlayerError(name)
    class UnexpectedError(name: String = "unexpected") : PlayerError(name)

    companion object
}
