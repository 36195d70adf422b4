/*
 * Only ContentPosition carries a position; StreamStart and LiveEdge are singletons, so a when over
 * the three cases is exhaustive.
 */
package com.veltavo.adtech.core.models

import com.veltavo.adtech.common.MediaPosition

/**
 * Where playback starts or resumes: at the stream start, at a position, or at the live edge.
 */
sealed class CorePlaybackPosition {
    data object StreamStart : CorePlaybackPosition()

    data class ContentPosition(val position: MediaPosition) : CorePlaybackPosition()

    data object LiveEdge : CorePlaybackPosition()
}
