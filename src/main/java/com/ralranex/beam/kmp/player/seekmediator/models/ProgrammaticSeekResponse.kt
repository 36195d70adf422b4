/*
 * Models the result of mediating a programmatic seek: either no seek at all, or a seek to a
 * destination with a stated reason.
 */
package com.ralranex.beam.kmp.player.seekmediator.models

import com.ralranex.beam.kmp.player.common.core.StreamTime

sealed class ProgrammaticSeekResponse {

    data object NoSeek : ProgrammaticSeekResponse()

    data class ProgrammaticSeek(
        val destinationMs: StreamTime,
        val reason: ProgrammaticSeekReason,
    ) : ProgrammaticSeekResponse()
}
