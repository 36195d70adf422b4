/*
 * Reports whether an ad break index has been recorded in the state's watched set.
 */
package com.ralranex.beam.kmp.player.seekmediator.gmssseekmediator.models

fun TimelineState.isAdBreakWatched(adBreakIndex: Int): Boolean =
    watchedAdBreakIndices.contains(adBreakIndex)
