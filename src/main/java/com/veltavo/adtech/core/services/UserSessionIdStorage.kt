/*
 * Reads and writes one user session id; the getter is nullable, while saving takes only a non-null
 * id.
 */
package com.veltavo.adtech.core.services

/**
 * Keeps the ad-tech user session id sent with the last playback request, across app starts.
 */
interface UserSessionIdStorage {
    fun getUserSessionId(): String?

    fun saveUserSessionId(userSessionId: String)
}
