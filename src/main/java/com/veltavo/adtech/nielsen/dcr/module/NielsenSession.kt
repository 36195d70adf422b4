/*
 * Holds a session id with the time it was last used.
 */
package com.veltavo.adtech.nielsen.dcr.module

internal data class NielsenSession(val sessionId: String, val lastUsedTimeMillis: Long)
