/*
 * Event carrying a list of image tracks, as a SessionAware subclass.
 */
package com.veltavo.player.common.events

import com.veltavo.player.tracks.ImageTrack

data class ImageTracksUpdatedEvent(val tracks: List<ImageTrack>) : SessionAware()
