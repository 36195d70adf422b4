package com.ralranex.beam.kmp.player.seekmediator.models

/**
 * Why the timeline manager moves the playhead by itself.
 */
enum class ProgrammaticSeekReason {
    /** The playhead entered an ad break that was already watched. */
    SKIP_ALREADY_WATCHED_AD_BREAK,

    /** An ad break played after a seek over it has ended; playback returns to the seek target. */
    SNAPBACK,
}
