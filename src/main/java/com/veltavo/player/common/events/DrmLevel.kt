/*
 * Security level a session's DRM runs at, including DRM_FREE and UNKNOWN values.
 */
package com.veltavo.player.common.events

/**
 * DRM the session runs with: none, or the Widevine security level (L1 decrypts and decodes in
 * the trusted environment, L3 in software).
 */
enum class DrmLevel {
    DRM_FREE,
    WIDEVINE_L1,
    WIDEVINE_L2,
    WIDEVINE_L3,
    UNKNOWN
}
