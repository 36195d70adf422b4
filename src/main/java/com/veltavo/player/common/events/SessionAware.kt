/*
 * Base for events stamped with the current player session. The start time is read from the
 * playerSession Koin scope at construction, while the session id is fetched lazily and then
 * reused.
 */
package com.veltavo.player.common.events

import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.utils.SessionTimer
import com.veltavo.player.utils.session.SessionInfo
import org.koin.core.parameter.emptyParametersHolder

sealed class SessionAware {

    // Captured once when the event is created.
    val sessionStartTime: Long = getSessionTimestamp()
    private val sessionId: String by lazy { fetchSessionId() }

    /**
     * Returns -1 once PlayerKoin is stopped. Otherwise a missing playerSession scope throws
     * PlayerException, so events built while Koin runs need an active session.
     */
    private fun getSessionTimestamp(): Long {
        if (PlayerKoin.isStopped()) {
            return -1
        } else {
            val params = emptyParametersHolder()
            val koin = PlayerKoin.requireKoin()
            return koin.getScopeOrNull("playerSession")?.get<SessionTimer>(
                parameters = { params }
            )?.currentTimeNanos() ?: throw PlayerException()
        }

    }

    /**
     * This is the same lookup but yields an empty string when Koin is stopped. Being lazy, any
     * throw surfaces at the first getCachedSessionId call.
     */
    private fun fetchSessionId(): String =
        if (PlayerKoin.isStopped()) {
            ""
        } else {
            val params = emptyParametersHolder()
            val koin = PlayerKoin.requireKoin()
            koin.getScopeOrNull("playerSession")?.get<SessionInfo>(
                parameters = { params }
            )?.sessionId ?: throw PlayerException()
        }

    fun getCachedSessionId(): String = sessionId
}
