/*
 * Exposes the running session's playhead to objects created outside that session, on demand.
 */
package com.veltavo.player.common

import com.veltavo.player.common.models.PlayheadData

/**
 * Gives objects created outside the player session (events, plugins) the current playhead of
 * the session's player.
 */
interface CommonScopeHelper {
    fun fetchPlayheadData(): PlayheadData
}
