/*
 * Exposes the session, application and playback identifier strings as read-only properties.
 */
package com.veltavo.adtech.gemius

interface GemiusIdentifiers {
    val sessionId: String
    val applicationId: String
    val playbackId: String
}
