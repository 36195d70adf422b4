/*
 * Adds the ad-tech session id to the user session id storage. Saving null clears the session id,
 * and both ids are nullable when read.
 */
package com.veltavo.adtech.core.services

/**
 * Keeps the ad-tech session id, and the user session id of the last playback request, across app
 * starts.
 */
interface SessionStorage : UserSessionIdStorage {
    /** Stores [sessionId]; null clears it. */
    fun saveSessionId(sessionId: String?)

    fun loadSessionId(): String?
}
