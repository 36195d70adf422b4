/*
 * Callers read sessionId and call startNewSession to replace it for the next attempt.
 */
package com.veltavo.player.utils.session

/**
 * Id of the current playback session. A new session starts with every load or reload, so
 * requests and events of one playback attempt share an id.
 */
interface SessionInfo {
    val sessionId: String

    fun startNewSession()
}
