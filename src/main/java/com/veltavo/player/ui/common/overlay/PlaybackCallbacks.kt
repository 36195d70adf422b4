/*
 * Every method takes the requesting overlay's id as its first argument; only
 * requestOverlayVisibility returns a value, an OverlayVisibilityResult, and the rest return
 * nothing.
 */
package com.veltavo.player.ui.common.overlay

import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition

/**
 * Playback commands that overlays send to the player.
 */
interface PlaybackCallbacks {

    fun requestSkipForward(overlayId: String, skipDurationMs: Long)

    @Deprecated("Use requestSeek(overlayId: String, position: PlaybackPosition, isConditional: Boolean) instead.")
    fun requestSeek(overlayId: String, position: PlaybackPosition)

    /**
     * The returned visible flag may differ from the one requested, and can come with data or a
     * reason.
     */
    fun requestOverlayVisibility(overlayId: String, visible: Boolean): OverlayVisibilityResult

    /**
     * cancelled defaults to false, so a caller can omit it.
     */
    fun requestSkipStop(overlayId: String, cancelled: Boolean = false)

    fun requestPlay(overlayId: String)

    fun requestAudioTrackChange(overlayId: String, id: String)

    fun requestPause(overlayId: String)

    fun requestSkipBackward(overlayId: String, skipDurationMs: Long)

    fun requestSkipStart(overlayId: String)

    fun requestContentChange(overlayId: String, contentMetadata: ContentMetadata, autoPlay: Boolean)

    fun requestStop(overlayId: String)

    /**
     * Unlike requestAudioTrackChange, this id is nullable.
     */
    fun requestTextTrackChange(overlayId: String, id: String?)
}
