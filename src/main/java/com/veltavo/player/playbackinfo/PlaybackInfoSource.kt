/*
 * Contract for turning content metadata into MediaItems: callers start a resolution with
 * resolveMediaItem and receive the results on the shared mediaItems stream, not from the call
 * itself.
 */
package com.veltavo.player.playbackinfo

import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

interface PlaybackInfoSource {

    /**
     * Provides results of the [PlaybackInfoResolver]
     */
    val mediaItems: Observable<MediaItem>

    /**
     * Resolves playback info for provided [ContentMetadata]
     */
    fun resolveMediaItem(
        contentMetadata: ContentMetadata?,
        playerUserPreferencesData: PlayerUserPreferencesData?,
    ): Disposable
}
