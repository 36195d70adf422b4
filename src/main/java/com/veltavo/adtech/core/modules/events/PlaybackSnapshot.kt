/*
 * Pairs the player's state with how far playback has progressed.
 */
package com.veltavo.adtech.core.modules.events

/**
 * An event that tells the player's state and how far playback has come.
 */
interface PlaybackSnapshot {
    val state: PlayerState
    val progress: PlaybackPosition
}
