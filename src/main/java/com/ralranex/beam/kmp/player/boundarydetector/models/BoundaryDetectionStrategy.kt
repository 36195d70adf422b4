/*
 * The enum has a single constant, so any strategy value is PLAYHEAD_BASED.
 */
package com.ralranex.beam.kmp.player.boundarydetector.models

/**
 * How range boundaries are detected; PLAYHEAD_BASED follows the reported playhead positions.
 */
enum class BoundaryDetectionStrategy {
    PLAYHEAD_BASED,
}
