package com.veltavo.adtech.core.services

/**
 * Keeps the ad-tech session id across app starts.
 */
interface SessionStorage {
    /** Stores [sessionId]; null clears it. */
    fun saveSessionId(sessionId: String?)

    fun loadSessionId(): String?
}
