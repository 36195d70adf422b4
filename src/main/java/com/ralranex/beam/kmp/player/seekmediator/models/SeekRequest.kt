/*
 * Pairs the stream position a seek starts from with the destination it requests.
 */
package com.ralranex.beam.kmp.player.seekmediator.models

import com.ralranex.beam.kmp.player.common.core.StreamTime

data class SeekRequest(
    val seekStartPositionMs: StreamTime,
    val seekDestinationPositionMs: StreamTime,
)
