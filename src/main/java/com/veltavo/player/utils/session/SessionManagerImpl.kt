/*
 * Holds one UUID string and swaps it for a fresh random UUID on each startNewSession.
 */
package com.veltavo.player.utils.session

import java.util.UUID

/**
 * Session ids are random UUIDs; the first session starts when the manager is created.
 */
class SessionManagerImpl : SessionInfo {
    override var sessionId: String = newSessionId()
        /**
         * The private setter leaves startNewSession as the only way to change the id.
         */
        private set

    override fun startNewSession() {
        sessionId = newSessionId()
    }

    private fun newSessionId() = UUID.randomUUID().toString()
}
