/*
 * A plain two-value enum telling fixed manifests apart from refreshed ones.
 */
package com.ralranex.beam.kmp.player.timelinemanager.models

/**
 * Type of the stream manifest: STATIC for a fixed (VOD) manifest, DYNAMIC for a live one that is
 * refreshed while playing.
 */
enum class StreamManifestType {
    STATIC,
    DYNAMIC,
}
