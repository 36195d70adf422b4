/*
 * Scope-close callback that resets the ImageTrackManager, skipping a null instance.
 */
package com.veltavo.player.di

import com.veltavo.player.tracks.image.ImageTrackManager

internal object ImageTracksReleaser : Function1<ImageTrackManager?, Unit> {
    public override fun invoke(imageTrackManager: ImageTrackManager?) {
        imageTrackManager?.reset()
    }
}
