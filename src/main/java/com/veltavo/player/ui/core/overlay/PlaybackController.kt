/*
 * Passes playback commands to the player and silently drops each one whose PlaybackApi is in the
 * prohibited set. The set is read on every call, so assigning a new one affects the next command.
 */
package com.veltavo.player.ui.core.overlay

import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.ui.common.PlaybackApi

class PlaybackController(
    private val player: Player,
    private val castInteractor: CastInteractor
) {
    /**
     * The set starts empty, so every command passes until a set is assigned.
     */
    var prohibitedPlaybackApis: Set<PlaybackApi> = emptySet()

    fun load(contentMetadata: ContentMetadata, autoPlay: Boolean) {
        if (!prohibitedPlaybackApis.contains(PlaybackApi.LOAD)) {
            player.load(contentMetadata, autoPlay)
        }
    }

    fun pause() {
        if (!prohibitedPlaybackApis.contains(PlaybackApi.PAUSE)) {
            player.pause()
        }
    }

    fun play() {
        if (!prohibitedPlaybackApis.contains(PlaybackApi.PLAY)) {
            player.play()
        }
    }

    /**
     * reload is controlled by LOAD, so prohibiting LOAD blocks both load and reload.
     */
    fun reload() {
        if (!prohibitedPlaybackApis.contains(PlaybackApi.LOAD)) {
            player.reload()
        }
    }

    /**
     * Each kind of seek checks only its own constant. With only SEEK prohibited a conditional seek
     * still runs, and with only CONDITIONAL_SEEK prohibited a plain seek runs.
     */
    fun seek(position: PlaybackPosition, isConditional: Boolean) {
        if (
            (!isConditional && !prohibitedPlaybackApis.contains(PlaybackApi.SEEK)) ||
            (isConditional && !prohibitedPlaybackApis.contains(PlaybackApi.CONDITIONAL_SEEK))
        ) {
            player.seek(position)
        }
    }

    fun selectAudioTrack(trackId: String) {
        if (!prohibitedPlaybackApis.contains(PlaybackApi.TRACK_SELECTION)) {
            player.trackControls.selectAudioTrack(trackId)
        }
    }

    /**
     * Audio and text selection share TRACK_SELECTION, and a null trackId is passed through
     * unchanged.
     */
    fun selectTextTrack(trackId: String?) {
        if (!prohibitedPlaybackApis.contains(PlaybackApi.TRACK_SELECTION)) {
            player.trackControls.selectTextTrack(trackId)
        }
    }

    fun skip(skipDurationMs: Long) {
        if (!prohibitedPlaybackApis.contains(PlaybackApi.SKIP)) {
            player.skip(skipDurationMs)
        }
    }

    /**
     * skip, skipStart and skipStop share SKIP, so if SKIP becomes prohibited after skipStart, the
     * matching skipStop is dropped.
     */
    fun skipStart(skipDurationMs: Long) {
        if (!prohibitedPlaybackApis.contains(PlaybackApi.SKIP)) {
            player.skipStart(skipDurationMs)
        }
    }

    fun skipStop(cancelled: Boolean) {
        if (!prohibitedPlaybackApis.contains(PlaybackApi.SKIP)) {
            player.skipStop(cancelled)
        }
    }
}
